// Stand-in for the host API (com.intellij.codeInspection.InspectionManager): only what the plug-in uses.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public class InspectionManager {
    private final Project project;

    public InspectionManager(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    /** A problem in the element; a null range means the whole element. */
    public ProblemDescriptor createProblemDescriptor(PsiElement element, TextRange range, String descriptionTemplate,
                                                     ProblemHighlightType highlightType, boolean onTheFly, LocalQuickFix... fixes) {
        // The range is kept as given, unlike the host, which reads it relative to the element and
        // shifts it by the element's start offset.
        TextRange textRange = range != null ? range : element.getTextRange();
        return new ProblemDescriptor() {
            @Override
            public PsiElement getPsiElement() {
                return element;
            }

            @Override
            public TextRange getTextRange() {
                return textRange;
            }

            @Override
            public String getDescriptionTemplate() {
                return descriptionTemplate;
            }

            @Override
            public ProblemHighlightType getHighlightType() {
                return highlightType;
            }

            @Override
            public LocalQuickFix[] getFixes() {
                return fixes == null ? new LocalQuickFix[0] : fixes.clone();
            }
        };
    }
}
