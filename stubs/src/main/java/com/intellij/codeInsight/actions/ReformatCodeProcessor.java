// Stand-in for the host API (com.intellij.codeInsight.actions.ReformatCodeProcessor): only what the plug-in uses.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;

public class ReformatCodeProcessor {
    private final Project project;
    private final PsiFile file;
    private final TextRange range;

    /**
     * This stub ignores processChangedTextOnly; in IntelliJ, true reformats only lines changed
     * under version control.
     */
    public ReformatCodeProcessor(Project project, PsiFile file, TextRange range, boolean processChangedTextOnly) {
        this.project = project;
        this.file = file;
        this.range = range;
    }

    public void run() {
        TextRange target = range != null ? range : file.getTextRange();
        WriteCommandAction.runWriteCommandAction(project, "Reformat Code", null,
                () -> CodeStyleManager.getInstance(project).reformatText(file, target.getStartOffset(), target.getEndOffset()));
    }
}
