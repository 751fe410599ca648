// Stand-in for the host API (com.intellij.openapi.util.io.FileUtilRt): only what the plug-in uses.
package com.intellij.openapi.util.io;

public class FileUtilRt {
}
