// Stand-in for the host API (com.intellij.openapi.vfs.VirtualFileListener): only what the plug-in uses.
package com.intellij.openapi.vfs;

import java.util.EventListener;

/**
 * This stub has no before-change callbacks such as IntelliJ's beforeFileDeletion.
 */
public interface VirtualFileListener extends EventListener {
    default void propertyChanged(VirtualFilePropertyEvent event) {
    }

    default void contentsChanged(VirtualFileEvent event) {
    }

    default void fileCreated(VirtualFileEvent event) {
    }

    default void fileDeleted(VirtualFileEvent event) {
    }

    default void fileMoved(VirtualFileMoveEvent event) {
    }

    default void fileCopied(VirtualFileCopyEvent event) {
    }
}
