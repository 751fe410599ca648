// Stand-in for the host API (com.intellij.ide.projectView.impl.ProjectViewImpl): only what the plug-in uses.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;

/** The stand-in host shows no project tree; the file selected in it is logged. */
public class ProjectViewImpl extends ProjectView {
    private static final Logger LOG = Logger.getInstance(ProjectViewImpl.class);

    @Override
    public void select(Object element, VirtualFile file, boolean requestFocus) {
        LOG.info("project view selects " + (file == null ? null : file.getPath()));
    }
}
