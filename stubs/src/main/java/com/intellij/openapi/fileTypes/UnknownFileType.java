// Stand-in for the host API (com.intellij.openapi.fileTypes.UnknownFileType): only what the plug-in uses.
package com.intellij.openapi.fileTypes;

public class UnknownFileType {
}
