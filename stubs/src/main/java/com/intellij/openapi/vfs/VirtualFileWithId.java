// Stand-in for the host API (com.intellij.openapi.vfs.VirtualFileWithId): only what the plug-in uses.
package com.intellij.openapi.vfs;

public interface VirtualFileWithId {
    int getId();
}
