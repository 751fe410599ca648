// Stand-in for the host API (com.intellij.openapi.vfs.encoding.EncodingManager): only what the plug-in uses.
package com.intellij.openapi.vfs.encoding;

public class EncodingManager {
}
