// Stand-in for the host API (com.intellij.codeInsight.editorActions.TypedHandlerDelegate): only what the plug-in uses.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** Told about each character typed into an editor, before and after it is inserted. */
public abstract class TypedHandlerDelegate {
    public enum Result {
        /** Let the other handlers and the insertion go on. */
        CONTINUE,
        /** Stop: the character is handled. */
        STOP,
        DEFAULT
    }

    public Result beforeCharTyped(char c, Project project, Editor editor, PsiFile file, FileType fileType) {
        return Result.CONTINUE;
    }

    public Result charTyped(char c, Project project, Editor editor, PsiFile file) {
        return Result.CONTINUE;
    }
}
