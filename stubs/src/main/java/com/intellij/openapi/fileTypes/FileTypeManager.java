// Stand-in for the host API (com.intellij.openapi.fileTypes.FileTypeManager): only what the plug-in uses.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

public class FileTypeManager {
    private static final FileTypeManager INSTANCE = new FileTypeManager();

    public static FileTypeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Searches only language file types; the real manager also knows non-language ones.
     */
    public FileType getFileTypeByExtension(String extension) {
        for (Language language : Language.getRegisteredLanguages()) {
            LanguageFileType type = language.getAssociatedFileType();
            if (type.getExtensions().contains(extension.toLowerCase())) {
                return type;
            }
        }
        return UnknownFileType.INSTANCE;
    }

    public FileType getFileTypeByFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? UnknownFileType.INSTANCE : getFileTypeByExtension(fileName.substring(dot + 1));
    }
}
