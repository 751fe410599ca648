// Stand-in for the host API (com.intellij.psi.FileViewProvider): only what the plug-in uses.
package com.intellij.psi;

public interface FileViewProvider {
}
