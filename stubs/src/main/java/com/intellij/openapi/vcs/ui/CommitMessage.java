// Stand-in for the host API (com.intellij.openapi.vcs.ui.CommitMessage): only what the plug-in uses.
package com.intellij.openapi.vcs.ui;

public interface CommitMessage {
}
