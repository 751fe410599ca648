// Stand-in for the host API (com.intellij.openapi.fileChooser.FileChooserDescriptor): only what the plug-in uses.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.function.Predicate;

/** What a file chooser may choose: files, folders, one or many, passing the filter. */
public class FileChooserDescriptor {
    private final boolean chooseFiles;
    private final boolean chooseFolders;
    private final boolean chooseMultiple;
    private String title = "";
    private Predicate<VirtualFile> filter = file -> true;

    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                                 boolean chooseJarContents, boolean chooseMultiple) {
        this.chooseFiles = chooseFiles;
        this.chooseFolders = chooseFolders;
        this.chooseMultiple = chooseMultiple;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public FileChooserDescriptor withFileFilter(Predicate<VirtualFile> filter) {
        this.filter = filter;
        return this;
    }

    public boolean isChooseFiles() {
        return chooseFiles;
    }

    public boolean isChooseFolders() {
        return chooseFolders;
    }

    public boolean isChooseMultiple() {
        return chooseMultiple;
    }

    /** Whether the file may be chosen: its kind is allowed and the filter passes it. */
    public boolean isFileSelectable(VirtualFile file) {
        if (file == null || (file.isDirectory() ? !chooseFolders : !chooseFiles)) {
            return false;
        }
        return filter.test(file);
    }
}
