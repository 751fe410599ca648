// Stand-in for the host API (com.intellij.openapi.fileTypes.LanguageFileType): only what the plug-in uses.
package com.intellij.openapi.fileTypes;

public class LanguageFileType {
}
