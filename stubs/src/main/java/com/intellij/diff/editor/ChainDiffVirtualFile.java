// Stand-in for the host API (com.intellij.diff.editor.ChainDiffVirtualFile): only what the plug-in uses.
package com.intellij.diff.editor;

public class ChainDiffVirtualFile {
}
