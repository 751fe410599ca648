// Stand-in for the host API (com.intellij.openapi.fileEditor.OpenFileDescriptor): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Unlike the host's descriptor, it cannot navigate; it only carries the target and tab flags.
 */
public class OpenFileDescriptor {
    private final Project project;
    private final VirtualFile file;
    private final int offset;
    private final int line;
    private final int column;
    private boolean useCurrentWindow;
    private boolean usePreviewTab;

    public OpenFileDescriptor(Project project, VirtualFile file) {
        this(project, file, -1, -1, -1);
    }

    public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
        this(project, file, offset, -1, -1);
    }

    public OpenFileDescriptor(Project project, VirtualFile file, int line, int column) {
        this(project, file, -1, line, column);
    }

    private OpenFileDescriptor(Project project, VirtualFile file, int offset, int line, int column) {
        this.project = project;
        this.file = file;
        this.offset = offset;
        this.line = line;
        this.column = column;
    }

    public Project getProject() {
        return project;
    }

    public VirtualFile getFile() {
        return file;
    }

    /**
     * A fixed value; the host's offset follows edits through a range marker.
     */
    public int getOffset() {
        return offset;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public void setUseCurrentWindow(boolean useCurrentWindow) {
        this.useCurrentWindow = useCurrentWindow;
    }

    public boolean isUseCurrentWindow() {
        return useCurrentWindow;
    }

    public void setUsePreviewTab(boolean usePreviewTab) {
        this.usePreviewTab = usePreviewTab;
    }

    public boolean isUsePreviewTab() {
        return usePreviewTab;
    }
}
