// Stand-in for the host API (com.intellij.openapi.fileChooser.FileSaverDialog): only what the plug-in uses.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;

public interface FileSaverDialog {
    /** The file to save to; null when cancelled. */
    VirtualFileWrapper save(VirtualFile baseDir, String filename);

    default VirtualFileWrapper save(String filename) {
        return save(null, filename);
    }
}
