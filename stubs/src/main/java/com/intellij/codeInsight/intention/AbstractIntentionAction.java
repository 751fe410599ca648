// Stand-in for the host API (com.intellij.codeInsight.intention.AbstractIntentionAction): only what the plug-in uses.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

/** An action offered for the caret position of an editor (the Alt+Enter list). */
public abstract class AbstractIntentionAction {
    public abstract String getText();

    public String getFamilyName() {
        return getText();
    }

    public boolean isAvailable(Project project, Editor editor, PsiFile file) {
        return true;
    }

    public abstract void invoke(Project project, Editor editor, PsiFile file) throws IncorrectOperationException;

    public boolean startInWriteAction() {
        return false;
    }
}
