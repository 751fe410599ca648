// Stand-in for the host API (com.intellij.openapi.fileChooser.FileChooserFactory): only what the plug-in uses.
package com.intellij.openapi.fileChooser;

public class FileChooserFactory {
}
