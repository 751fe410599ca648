// Stand-in for the host API (com.intellij.psi.search.ProjectScope): only what the plug-in uses.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public class ProjectScope {
    public static GlobalSearchScope getContentScope(Project project) {
        return GlobalSearchScope.projectScope(project);
    }
}
