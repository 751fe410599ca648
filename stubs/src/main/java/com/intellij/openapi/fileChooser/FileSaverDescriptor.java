// Stand-in for the host API (com.intellij.openapi.fileChooser.FileSaverDescriptor): only what the plug-in uses.
package com.intellij.openapi.fileChooser;

import java.util.Arrays;
import java.util.List;

public class FileSaverDescriptor extends FileChooserDescriptor {
    private final List<String> extensions;

    /**
     * The description is ignored here, unlike the IntelliJ class, which keeps it.
     */
    public FileSaverDescriptor(String title, String description, String... extensions) {
        super(true, false, false, false, false, false);
        setTitle(title);
        this.extensions = Arrays.asList(extensions);
    }

    public List<String> getExtensions() {
        return extensions;
    }
}
