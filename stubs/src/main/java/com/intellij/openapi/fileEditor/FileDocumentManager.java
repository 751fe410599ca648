// Stand-in for the host API (com.intellij.openapi.fileEditor.FileDocumentManager): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

public class FileDocumentManager {
}
