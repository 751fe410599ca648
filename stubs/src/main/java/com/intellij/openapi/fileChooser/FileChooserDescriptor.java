// Stand-in for the host API (com.intellij.openapi.fileChooser.FileChooserDescriptor): only what the plug-in uses.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {
}
