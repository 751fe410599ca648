// Stand-in for the host API (com.intellij.codeInspection.ProblemsHolder): only what the plug-in uses.
package com.intellij.codeInspection;

import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
    private final InspectionManager manager;
    private final PsiFile file;
    private final boolean onTheFly;
    private final List<ProblemDescriptor> results = new ArrayList<>();

    public ProblemsHolder(InspectionManager manager, PsiFile file, boolean onTheFly) {
        this.manager = manager;
        this.file = file;
        this.onTheFly = onTheFly;
    }

    public InspectionManager getManager() {
        return manager;
    }

    public PsiFile getFile() {
        return file;
    }

    public boolean isOnTheFly() {
        return onTheFly;
    }

    public void registerProblem(ProblemDescriptor problemDescriptor) {
        results.add(problemDescriptor);
    }

    public List<ProblemDescriptor> getResults() {
        return results;
    }
}
