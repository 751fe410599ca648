// Stand-in for the host API (com.intellij.openapi.fileEditor.ex.FileEditorManagerEx): only what the plug-in uses.
package com.intellij.openapi.fileEditor.ex;

public class FileEditorManagerEx {
}
