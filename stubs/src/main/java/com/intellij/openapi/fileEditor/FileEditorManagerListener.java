// Stand-in for the host API (com.intellij.openapi.fileEditor.FileEditorManagerListener): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

public interface FileEditorManagerListener {
    public interface Before {
    }
}
