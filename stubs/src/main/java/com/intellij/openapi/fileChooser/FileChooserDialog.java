// Stand-in for the host API (com.intellij.openapi.fileChooser.FileChooserDialog): only what the plug-in uses.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileChooserDialog {
    /** The files chosen; empty when cancelled. */
    VirtualFile[] choose(Project project, VirtualFile... toSelect);
}
