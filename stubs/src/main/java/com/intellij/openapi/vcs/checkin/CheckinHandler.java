// Stand-in for the host API (com.intellij.openapi.vcs.checkin.CheckinHandler): only what the plug-in uses.
package com.intellij.openapi.vcs.checkin;

public class CheckinHandler {
}
