// Stand-in for the host API (com.intellij.diff.editor.DiffRequestProcessorEditor): only what the plug-in uses.
package com.intellij.diff.editor;

public interface DiffRequestProcessorEditor {
}
