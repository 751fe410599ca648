// Stand-in for the host API (com.intellij.codeInsight.editorActions.CopyPastePreProcessor): only what the plug-in uses.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RawText;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** May change text copied from an editor and text pasted into it. */
public interface CopyPastePreProcessor {
    String preprocessOnCopy(PsiFile file, int[] startOffsets, int[] endOffsets, String text);

    String preprocessOnPaste(Project project, PsiFile file, Editor editor, String text, RawText rawText);
}
