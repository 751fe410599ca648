// Stand-in for the host API (com.intellij.psi.search.FileTypeIndex): only what the plug-in uses.
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Scans every file below the scope's root on each call.
 */
public class FileTypeIndex {
    public static Collection<VirtualFile> getFiles(FileType fileType, GlobalSearchScope scope) {
        List<VirtualFile> result = new ArrayList<>();
        for (VirtualFile file : FilenameIndex.files(scope)) {
            if (file.getFileType().getName().equals(fileType.getName())) {
                result.add(file);
            }
        }
        return result;
    }
}
