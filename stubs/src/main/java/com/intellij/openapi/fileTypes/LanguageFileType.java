// Stand-in for the host API (com.intellij.openapi.fileTypes.LanguageFileType): only what the plug-in uses.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

import java.util.List;

/**
 * Concrete here with name and extensions given; the real class is abstract and subclasses supply
 * them.
 */
public class LanguageFileType implements FileType {
    private final Language language;
    private final String name;
    private final List<String> extensions;

    public LanguageFileType(Language language, String name, String... extensions) {
        this.language = language;
        this.name = name;
        this.extensions = List.of(extensions);
    }

    public Language getLanguage() {
        return language;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDefaultExtension() {
        return extensions.isEmpty() ? "" : extensions.get(0);
    }

    public List<String> getExtensions() {
        return extensions;
    }

    @Override
    public boolean isBinary() {
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
