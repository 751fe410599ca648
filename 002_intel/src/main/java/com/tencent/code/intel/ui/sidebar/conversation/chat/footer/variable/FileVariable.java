/*
 * A variable that refers to a file. The payload is a VariableCategory, and the IntelliJ
 * VirtualFile it refers to is kept alongside. Name, path and display name are taken from the file
 * once, in the constructor, and cannot be changed later because there are no setters. The no-arg
 * constructor leaves all of these file fields null.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable;

import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.VariableCategory;

/**
 * 文件引用 #file 变量
 *
 */
public class FileVariable extends AbstractVariable implements Variable {
    private String fileName;

    private String fullPath;

    private VirtualFile file;

    private String displayName;

    /**
     * file and variableCategory must not be null. displayName joins the category display name and
     * the file name with ":", so category "X" with file "a.txt" gives "X:a.txt". It is built here
     * only once, so it does not change if the payload is replaced later.
     */
    public FileVariable(VirtualFile file, VariableCategory variableCategory, int startOffset, int endOffset) {
        super(variableCategory, startOffset, endOffset);
        this.fileName = file.getName();
        this.file = file;
        this.fullPath = file.getPath();
        this.displayName = variableCategory.getDisplayName() + ":" + file.getName();
    }

    public FileVariable() {
        super(null, 0, 0);
    }

    @Override
    public String getIdentifier() {
        // Returns the displayName stored by the constructor instead of reading the payload, unlike
        // the other subclasses. After the no-arg constructor it is null.
        return displayName;
    }

    @Override
    public String toString() {
        // Includes fileName and fullPath, so equalsTo tells apart two file variables that share a
        // category and span but point to different files.
        return "FileVariable{" +
                "selectedVariable=" + selectedVariable.toString() +
                ", fileName='" + fileName + '\'' +
                ", fullPath='" + fullPath + '\'' +
                ", startOffset=" + startOffset +
                ", endOffset=" + endOffset +
                '}';
    }

    // ========================== 自定义 getter/setter =========================================

    public String getFileName() {
        return fileName;
    }

    public String getFullPath() {
        return fullPath;
    }

    public VirtualFile getFile() {
        return file;
    }

    public String getDisplayName() {
        return displayName;
    }
}
