// Stand-in for the host API (com.intellij.openapi.vcs.FilePath): only what the plug-in uses.
package com.intellij.openapi.vcs;

public interface FilePath {
}
