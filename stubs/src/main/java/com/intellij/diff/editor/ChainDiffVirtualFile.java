// Stand-in for the host API (com.intellij.diff.editor.ChainDiffVirtualFile): only what the plug-in uses.
package com.intellij.diff.editor;

import com.intellij.diff.chains.SimpleDiffRequestChain;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.IOException;
import java.io.OutputStream;

/** The tab of a diff in the editor area: a file with no content that stands for a chain of diff requests. */
public class ChainDiffVirtualFile extends VirtualFile {
    private static final VirtualFileSystem DIFF_FILES = new VirtualFileSystem() {
        @Override
        public String getProtocol() {
            return "diff";
        }

        @Override
        public VirtualFile findFileByPath(String path) {
            return null;
        }
    };
    private final SimpleDiffRequestChain chain;
    private final String name;

    public ChainDiffVirtualFile(SimpleDiffRequestChain chain, String name) {
        this.chain = chain;
        this.name = name;
    }

    public SimpleDiffRequestChain getChain() {
        return chain;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return name;
    }

    @Override
    public VirtualFileSystem getFileSystem() {
        return DIFF_FILES;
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
        return false;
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
        return new byte[0];
    }

    @Override
    public OutputStream getOutputStream(Object requestor) throws IOException {
        throw new IOException("A diff has no content to write: " + name);
    }
}
