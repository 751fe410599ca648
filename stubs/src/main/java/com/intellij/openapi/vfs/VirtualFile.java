// Stand-in for the host API (com.intellij.openapi.vfs.VirtualFile): only what the plug-in uses.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class VirtualFile extends UserDataHolderBase {
    public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];
    private Charset charset;

    public abstract String getName();

    public abstract String getPath();

    public abstract VirtualFileSystem getFileSystem();

    public abstract boolean isDirectory();

    public abstract boolean isValid();

    public abstract boolean isWritable();

    public abstract VirtualFile getParent();

    public abstract VirtualFile[] getChildren();

    public abstract byte[] contentsToByteArray() throws IOException;

    /** A stream that replaces the file's content when it is closed. */
    public abstract OutputStream getOutputStream(Object requestor) throws IOException;

    public boolean isInLocalFileSystem() {
        return getFileSystem() instanceof LocalFileSystem;
    }

    public String getUrl() {
        return getFileSystem().getProtocol() + "://" + getPath();
    }

    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    public String getNameWithoutExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public boolean exists() {
        return isValid();
    }

    public long getLength() {
        try {
            return contentsToByteArray().length;
        } catch (IOException e) {
            return 0;
        }
    }

    public VirtualFile findChild(String name) {
        for (VirtualFile child : getChildren()) {
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    public FileType getFileType() {
        return FileTypeManager.getInstance().getFileTypeByFileName(getName());
    }

    /**
     * Falls back to UTF-8 when no charset was set, unlike the host, where the default comes from
     * the encoding settings of the project or IDE.
     */
    public Charset getCharset() {
        return charset != null ? charset : StandardCharsets.UTF_8;
    }

    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    public void setBinaryContent(byte[] content) throws IOException {
        try (OutputStream out = getOutputStream(this)) {
            out.write(content);
        }
    }

    /** The line separator of the file's text, or null when it has none. */
    public String getDetectedLineSeparator() {
        // Scans the current bytes on every call, unlike the host, which returns the separator it
        // recorded when the text was last loaded.
        try {
            String text = new String(contentsToByteArray(), getCharset());
            return text.contains("\r\n") ? "\r\n" : text.contains("\n") ? "\n" : text.contains("\r") ? "\r" : null;
        } catch (IOException e) {
            return null;
        }
    }

    public void setWritable(boolean writable) throws IOException {
        throw new IOException("Cannot change the writability of " + getPath());
    }

    public VirtualFile createChildData(Object requestor, String name) throws IOException {
        throw new IOException("Cannot create a file in " + getPath());
    }

    public void delete(Object requestor) throws IOException {
        throw new IOException("Cannot delete " + getPath());
    }

    /**
     * Does nothing in this base class. Only the local file system's files override it to look at
     * the disk.
     */
    public void refresh(boolean asynchronous, boolean recursive) {
    }

    /** Its URL, which the plug-in reads back as a URI (UriComponentConverter). */
    @Override
    public String toString() {
        return getUrl();
    }
}
