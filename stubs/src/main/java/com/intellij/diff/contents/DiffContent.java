// Stand-in for the host API (com.intellij.diff.contents.DiffContent): only what the plug-in uses.
package com.intellij.diff.contents;

import com.intellij.openapi.fileTypes.FileType;

public interface DiffContent {
    FileType getContentType();
}
