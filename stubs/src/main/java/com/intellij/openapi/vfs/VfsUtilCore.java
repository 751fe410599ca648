// Stand-in for the host API (com.intellij.openapi.vfs.VfsUtilCore): only what the plug-in uses.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;

public class VfsUtilCore {
    /** The path of the file below the ancestor, with the given separator; null when it is not below it. */
    public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
        StringBuilder path = new StringBuilder();
        for (VirtualFile f = file; f != null; f = f.getParent()) {
            if (f.equals(ancestor)) {
                return path.toString();
            }
            path.insert(0, path.length() == 0 ? f.getName() : f.getName() + separator);
        }
        return null;
    }

    public static String loadText(VirtualFile file) throws IOException {
        return new String(file.contentsToByteArray(), file.getCharset());
    }

    public static File virtualToIoFile(VirtualFile file) {
        return new File(file.getPath());
    }

    /** Visits the file and, depth first, the children of every directory the visitor goes into. */
    public static void visitChildrenRecursively(VirtualFile file, VirtualFileVisitor<?> visitor) {
        if (visitor.visitFile(file) && file.isDirectory()) {
            for (VirtualFile child : file.getChildren()) {
                visitChildrenRecursively(child, visitor);
            }
        }
    }
}
