// Stand-in for the host API (com.intellij.openapi.fileTypes.FileType): only what the plug-in uses.
package com.intellij.openapi.fileTypes;

public interface FileType {
    String getName();

    String getDefaultExtension();

    boolean isBinary();
}
