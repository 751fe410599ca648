// Stand-in for the host API (com.intellij.openapi.vcs.checkin.CheckinHandlerFactory): only what the plug-in uses.
package com.intellij.openapi.vcs.checkin;

import com.intellij.openapi.vcs.CheckinProjectPanel;
import com.intellij.openapi.vcs.changes.CommitContext;

/** Registered as an extension: gives a handler for each commit. */
public abstract class CheckinHandlerFactory {
    public abstract CheckinHandler createHandler(CheckinProjectPanel panel, CommitContext commitContext);
}
