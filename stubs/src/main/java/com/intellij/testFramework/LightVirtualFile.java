// Stand-in for the host API (com.intellij.testFramework.LightVirtualFile): only what the plug-in uses.
package com.intellij.testFramework;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/** A file that lives in memory only, with a name, a type and a text. */
public class LightVirtualFile extends VirtualFile {
    private static final VirtualFileSystem LIGHT_FILE_SYSTEM = new VirtualFileSystem() {
        @Override
        public String getProtocol() {
            return "mock";
        }

        @Override
        public VirtualFile findFileByPath(String path) {
            return null;
        }
    };
    private final String name;
    private final FileType fileType;
    private volatile CharSequence content;
    private volatile boolean writable = true;

    public LightVirtualFile(String name, FileType fileType, CharSequence content) {
        this.name = name;
        this.fileType = fileType;
        this.content = content;
    }

    /** Replaces the text; with fireEvent, an open document of the file shows the new text. */
    public void setContent(Object requestor, CharSequence content, boolean fireEvent) {
        this.content = content;
        Document document = fireEvent ? FileDocumentManager.getInstance().getCachedDocument(this) : null;
        if (document != null) {
            document.replaceString(0, document.getTextLength(), content);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return "/" + name;
    }

    @Override
    public VirtualFileSystem getFileSystem() {
        return LIGHT_FILE_SYSTEM;
    }

    @Override
    public FileType getFileType() {
        return fileType != null ? fileType : super.getFileType();
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isWritable() {
        return writable;
    }

    @Override
    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    @Override
    public VirtualFile getParent() {
        return null;
    }

    @Override
    public VirtualFile[] getChildren() {
        return EMPTY_ARRAY;
    }

    @Override
    public byte[] contentsToByteArray() {
        return content.toString().getBytes(getCharset());
    }

    @Override
    public OutputStream getOutputStream(Object requestor) {
        return new ByteArrayOutputStream() {
            @Override
            public void close() {
                content = toString(getCharset());
            }
        };
    }
}
