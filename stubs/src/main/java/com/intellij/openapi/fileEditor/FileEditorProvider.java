// Stand-in for the host API (com.intellij.openapi.fileEditor.FileEditorProvider): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

public interface FileEditorProvider {
}
