// Stand-in for the host API (com.intellij.openapi.roots.ModuleRootManager): only what the plug-in uses.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

/** The folders of a module. This stand-in opens a project as one folder with no modules, so no module has any. */
public class ModuleRootManager {
    private static final ModuleRootManager NO_ROOTS = new ModuleRootManager();

    public static ModuleRootManager getInstance(Module module) {
        return NO_ROOTS;
    }

    public VirtualFile[] getContentRoots() {
        return VirtualFile.EMPTY_ARRAY;
    }
}
