// Stand-in for the host API (com.intellij.openapi.fileChooser.FileChooser): only what the plug-in uses.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class FileChooser {
    public static VirtualFile[] chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
        return FileChooserFactory.getInstance().createFileChooser(descriptor, project, null).choose(project, toSelect);
    }
}
