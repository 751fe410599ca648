/*
 * Uri of a file as the language server and the chat know it: the file's URL, with local paths
 * always written "file:///<path>" (a Windows path "file://C:/a" becomes "file:///C:/a"). Other
 * URLs (jar://, temp://) stay as they are.
 */
package com.tencent.code.intel.bean.item;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@Data
public class VirtualFileUriBean extends BaseBean {
    private static final String FILE_PREFIX = "file://";

    private String uri;

    public static VirtualFileUriBean from(VirtualFile virtualFile) {
        return new VirtualFileUriBean(processPath(virtualFile.getUrl()));
    }

    /**
     * Uri of a path of a file system, whether or not the file exists (yet or still).
     */
    public static VirtualFileUriBean from(VirtualFileSystem fileSystem, String path) {
        return new VirtualFileUriBean(processPath(fileSystem.getProtocol() + "://" + path));
    }

    public static String processPath(String url) {
        if (url == null || !url.startsWith(FILE_PREFIX)) {
            return url;
        }
        String path = url.substring(FILE_PREFIX.length()).replace('\\', '/');
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return FILE_PREFIX + path;
    }
}
