// Stand-in for the host API (com.intellij.openapi.fileEditor.FileEditorManager): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

public class FileEditorManager {
}
