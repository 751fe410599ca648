// Stand-in for the host API (com.intellij.openapi.util.io.FileUtilRt): only what the plug-in uses.
package com.intellij.openapi.util.io;

public class FileUtilRt {
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public static CharSequence getExtension(CharSequence fileName, String defaultValue) {
        String name = fileName.toString();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? defaultValue : name.substring(dot + 1);
    }

    public static String getNameWithoutExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }
}
