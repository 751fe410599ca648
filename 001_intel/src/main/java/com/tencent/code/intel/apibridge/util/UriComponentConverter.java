/*
 * Builds a UriComponents value from an IntelliJ VirtualFile: scheme, authority, query and fragment
 * come from a URI made from the file, while path and fsPath come from its java.io.File form; null
 * input or a URI syntax error yields null.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.UriComponents;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class UriComponentConverter {
    public static UriComponents getUriComponents(VirtualFile file) {
        if (file == null) {
            return null;
        }

        try {
            // A scheme-bearing URI needs an absolute path, so a leading slash is added when
            // missing.
            String localPath = file.getPath().startsWith("/") ? file.getPath() : "/" + file.getPath();
            // Local files use the file system's protocol as scheme; other files are parsed from
            // their string form.
            URI uri = file.isInLocalFileSystem()
                    ? new URI(file.getFileSystem().getProtocol(), "", localPath, null, null)
                    : new URI(file.toString());

            String scheme = uri.getScheme();
            String authority = uri.getAuthority();
            String query = uri.getQuery();
            String fragment = uri.getFragment();

            File ioFile = VfsUtilCore.virtualToIoFile(file);
            String fsPath = FileUtil.toSystemDependentName(ioFile.getPath());
            String path = FileUtil.toSystemIndependentName(ioFile.getPath());
            // A drive path such as "C:/src/A.java" becomes "/C:/src/A.java", matching URI path
            // form.
            if (path.matches("^[A-Za-z]:.*")) {
                path = "/" + path;
            }

            return new UriComponents(
                    scheme,
                    authority,
                    path,
                    query,
                    fragment,
                    fsPath,
                    true
            );
        } catch (URISyntaxException e) {

            return null;
        }
    }
}
