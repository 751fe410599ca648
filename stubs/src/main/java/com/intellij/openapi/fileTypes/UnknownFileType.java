// Stand-in for the host API (com.intellij.openapi.fileTypes.UnknownFileType): only what the plug-in uses.
package com.intellij.openapi.fileTypes;

public class UnknownFileType implements FileType {
    public static final FileType INSTANCE = new UnknownFileType();

    private UnknownFileType() {
    }

    @Override
    public String getName() {
        return "UNKNOWN";
    }

    @Override
    public String getDefaultExtension() {
        return "";
    }

    @Override
    public boolean isBinary() {
        return true;
    }
}
