// Stand-in for the host API (com.intellij.codeInspection.LocalInspectionTool): only what the plug-in uses.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;

public abstract class LocalInspectionTool {
    public abstract PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly);

    public boolean runForWholeFile() {
        return false;
    }
}
