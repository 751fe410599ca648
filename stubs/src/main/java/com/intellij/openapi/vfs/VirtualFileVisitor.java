// Stand-in for the host API (com.intellij.openapi.vfs.VirtualFileVisitor): only what the plug-in uses.
package com.intellij.openapi.vfs;

public abstract class VirtualFileVisitor<T> {
    /** Whether to go into the children of the file. */
    public boolean visitFile(VirtualFile file) {
        return true;
    }
}
