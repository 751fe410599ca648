// Stand-in for the host API (com.intellij.codeInsight.daemon.DaemonCodeAnalyzer): only what the plug-in uses.
package com.intellij.codeInsight.daemon;

import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;

public abstract class DaemonCodeAnalyzer {
    private static final Key<DaemonCodeAnalyzer> INSTANCE = Key.create("DaemonCodeAnalyzer");

    public static DaemonCodeAnalyzer getInstance(Project project) {
        synchronized (project) {
            DaemonCodeAnalyzer analyzer = project.getUserData(INSTANCE);
            if (analyzer == null) {
                analyzer = new DaemonCodeAnalyzerEx(project);
                project.putUserData(INSTANCE, analyzer);
            }
            return analyzer;
        }
    }

    /** Analyses the file again: its inspections and inlay hints. */
    public abstract void restart(PsiFile file);
}
