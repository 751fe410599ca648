// Stand-in for the host API (com.intellij.vcs.log.impl.VcsShortCommitDetailsImpl): only what the plug-in uses.
package com.intellij.vcs.log.impl;

public interface VcsShortCommitDetailsImpl {
}
