// Stand-in for the host API (com.intellij.openapi.vcs.changes.CommitContext): only what the plug-in uses.
package com.intellij.openapi.vcs.changes;

public interface CommitContext {
}
