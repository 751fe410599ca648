// Stand-in for the host API (com.intellij.openapi.fileEditor.FileEditorState): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

public interface FileEditorState {
    FileEditorState INSTANCE = new FileEditorState() {
    };
}
