// Stand-in for the host API (com.intellij.lang.LanguageUtil): only what the plug-in uses.
package com.intellij.lang;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public class LanguageUtil {
    /** The language of the file by its name; null when none is known for it. */
    public static Language getFileLanguage(VirtualFile file) {
        return file != null && file.getFileType() instanceof LanguageFileType type ? type.getLanguage() : null;
    }

    /** The languages that files can be written in. */
    public static List<Language> getFileLanguages() {
        return Language.getRegisteredLanguages();
    }
}
