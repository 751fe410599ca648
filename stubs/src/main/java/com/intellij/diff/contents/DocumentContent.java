// Stand-in for the host API (com.intellij.diff.contents.DocumentContent): only what the plug-in uses.
package com.intellij.diff.contents;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

public interface DocumentContent extends DiffContent {
    Document getDocument();

    /** The file the content comes from, or null. */
    VirtualFile getHighlightFile();
}
