// Stand-in for the host API (com.intellij.openapi.fileEditor.FileEditorLocation): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

public interface FileEditorLocation {
    FileEditor getEditor();
}
