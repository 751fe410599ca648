// Stand-in for the host API (com.intellij.openapi.fileEditor.FileEditorPolicy): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

public enum FileEditorPolicy {
    NONE, HIDE_DEFAULT_EDITOR, PLACE_AFTER_DEFAULT_EDITOR
}
