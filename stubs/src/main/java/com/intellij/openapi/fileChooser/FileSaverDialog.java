// Stand-in for the host API (com.intellij.openapi.fileChooser.FileSaverDialog): only what the plug-in uses.
package com.intellij.openapi.fileChooser;

public interface FileSaverDialog {
}
