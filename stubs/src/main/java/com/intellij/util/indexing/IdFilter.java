// Stand-in for the host API (com.intellij.util.indexing.IdFilter): only what the plug-in uses.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;

/** Limits an index look-up to files of the project (and of its libraries when asked); the stand-in index holds only those. */
public class IdFilter {
    private static final IdFilter ALL = new IdFilter();

    public static IdFilter getProjectIdFilter(Project project, boolean includeNonProjectItems) {
        return ALL;
    }
}
