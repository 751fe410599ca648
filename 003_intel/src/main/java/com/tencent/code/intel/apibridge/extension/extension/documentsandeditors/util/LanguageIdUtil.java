/*
 * Maps a file name to the IDE language id of its registered file type, returning null when that
 * type is not tied to a language.
 */
package com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.util;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LanguageIdUtil {
    @Nullable
    public static String getLanguageId(@NotNull String fileName) {
        var fileTypeManager = FileTypeManager.getInstance();
        FileType fileType = fileTypeManager.getFileTypeByFileName(fileName);
        if (fileType instanceof LanguageFileType languageFileType) {
            return languageFileType.getLanguage().getID();
        }
        return null;
    }

    @Nullable
    public static String getLanguageId(@NotNull VirtualFile file) {
        // Only the file's name is used, so its content and location do not affect the result.
        return getLanguageId(file.getName());
    }
}
