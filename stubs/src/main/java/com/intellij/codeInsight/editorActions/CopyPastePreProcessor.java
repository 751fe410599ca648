// Stand-in for the host API (com.intellij.codeInsight.editorActions.CopyPastePreProcessor): only what the plug-in uses.
package com.intellij.codeInsight.editorActions;

public interface CopyPastePreProcessor {
}
