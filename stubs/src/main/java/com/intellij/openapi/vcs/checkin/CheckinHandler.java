// Stand-in for the host API (com.intellij.openapi.vcs.checkin.CheckinHandler): only what the plug-in uses.
package com.intellij.openapi.vcs.checkin;

/** Takes part in a commit; told when it succeeded. */
public abstract class CheckinHandler {
    public void checkinSuccessful() {
    }
}
