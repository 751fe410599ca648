// Stand-in for the host API (com.intellij.openapi.vcs.changes.CommitContext): only what the plug-in uses.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.util.UserDataHolderBase;

/** Data shared by the check-in handlers of one commit. */
public class CommitContext extends UserDataHolderBase {
}
