// Stand-in for the host API (com.intellij.codeInspection.ProblemDescriptor): only what the plug-in uses.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** A problem found by an inspection: where it is, what it says and how it can be fixed. */
public interface ProblemDescriptor {
    PsiElement getPsiElement();

    TextRange getTextRange();

    String getDescriptionTemplate();

    ProblemHighlightType getHighlightType();

    LocalQuickFix[] getFixes();
}
