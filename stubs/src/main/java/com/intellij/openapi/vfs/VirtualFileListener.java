// Stand-in for the host API (com.intellij.openapi.vfs.VirtualFileListener): only what the plug-in uses.
package com.intellij.openapi.vfs;

public interface VirtualFileListener {
}
