// Stand-in for the host API (com.intellij.openapi.vfs.newvfs.BulkFileListener): only what the plug-in uses.
package com.intellij.openapi.vfs.newvfs;

public interface BulkFileListener {
}
