// Stand-in for the host API (com.intellij.openapi.fileChooser.FileChooserDescriptorFactory): only what the plug-in uses.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptorFactory {
    /** One file with the given extension (any case). */
    public static FileChooserDescriptor createSingleFileDescriptor(String extension) {
        return new FileChooserDescriptor(true, false, false, false, false, false)
                .withFileFilter(file -> extension.equalsIgnoreCase(file.getExtension()));
    }
}
