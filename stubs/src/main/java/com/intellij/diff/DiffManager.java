// Stand-in for the host API (com.intellij.diff.DiffManager): only what the plug-in uses.
package com.intellij.diff;

import com.intellij.diff.chains.SimpleDiffRequestChain;
import com.intellij.diff.editor.ChainDiffVirtualFile;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;

public class DiffManager {
    private static final DiffManager INSTANCE = new DiffManager();

    public static DiffManager getInstance() {
        return INSTANCE;
    }

    /** Opens the diff in an editor tab of the project. */
    public void showDiff(Project project, DiffRequest request) {
        String title = request.getTitle() != null ? request.getTitle() : "Diff";
        FileEditorManager.getInstance(project).openFile(new ChainDiffVirtualFile(new SimpleDiffRequestChain(request), title), true);
    }
}
