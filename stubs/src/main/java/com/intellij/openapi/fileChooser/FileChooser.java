// Stand-in for the host API (com.intellij.openapi.fileChooser.FileChooser): only what the plug-in uses.
package com.intellij.openapi.fileChooser;

public class FileChooser {
}
