// Stand-in for the host API (com.intellij.openapi.vfs.VfsUtil): only what the plug-in uses.
package com.intellij.openapi.vfs;

public class VfsUtil {
}
