// Stand-in for the host API (com.intellij.openapi.fileChooser.FileChooserDescriptorFactory): only what the plug-in uses.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptorFactory {
}
