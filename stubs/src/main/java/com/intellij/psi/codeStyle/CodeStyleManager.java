// Stand-in for the host API (com.intellij.psi.codeStyle.CodeStyleManager): only what the plug-in uses.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** Formats code; with no language formatters here, formatting removes the white space at the ends of lines. */
public class CodeStyleManager {
    private final Project project;

    private CodeStyleManager(Project project) {
        this.project = project;
    }

    public static CodeStyleManager getInstance(Project project) {
        return new CodeStyleManager(project);
    }

    public Project getProject() {
        return project;
    }

    public void reformatText(PsiFile file, int startOffset, int endOffset) {
        Document document = file.getViewProvider().getDocument();
        int firstLine = document.getLineNumber(Math.max(0, Math.min(startOffset, document.getTextLength())));
        int lastLine = document.getLineNumber(Math.max(0, Math.min(endOffset, document.getTextLength())));
        for (int line = lastLine; line >= firstLine; line--) {
            int start = document.getLineStartOffset(line);
            int end = document.getLineEndOffset(line);
            String text = document.getText().substring(start, end);
            String stripped = text.stripTrailing();
            if (stripped.length() < text.length()) {
                document.deleteString(start + stripped.length(), end);
            }
        }
    }
}
