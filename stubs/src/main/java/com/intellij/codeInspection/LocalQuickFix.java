// Stand-in for the host API (com.intellij.codeInspection.LocalQuickFix): only what the plug-in uses.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public interface LocalQuickFix {
    default String getName() {
        return getFamilyName();
    }

    String getFamilyName();

    void applyFix(Project project, ProblemDescriptor descriptor);
}
