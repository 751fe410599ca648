// Stand-in for the host API (com.intellij.openapi.vcs.checkin.CheckinHandlerFactory): only what the plug-in uses.
package com.intellij.openapi.vcs.checkin;

public class CheckinHandlerFactory {
}
