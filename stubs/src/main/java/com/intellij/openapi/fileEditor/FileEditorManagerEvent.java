// Stand-in for the host API (com.intellij.openapi.fileEditor.FileEditorManagerEvent): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

public interface FileEditorManagerEvent {
}
