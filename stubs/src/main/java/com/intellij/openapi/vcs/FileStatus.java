// Stand-in for the host API (com.intellij.openapi.vcs.FileStatus): only what the plug-in uses.
package com.intellij.openapi.vcs;

public interface FileStatus {
}
