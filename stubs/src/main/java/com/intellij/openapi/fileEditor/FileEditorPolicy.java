// Stand-in for the host API (com.intellij.openapi.fileEditor.FileEditorPolicy): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

public class FileEditorPolicy {
}
