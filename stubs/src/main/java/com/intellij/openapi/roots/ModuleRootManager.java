// Stand-in for the host API (com.intellij.openapi.roots.ModuleRootManager): only what the plug-in uses.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.WeakHashMap;

public class ModuleRootManager {
    private static final Map<Module, ModuleRootManager> INSTANCES = new WeakHashMap<>();
    private VirtualFile[] contentRoots = VirtualFile.EMPTY_ARRAY;

    public static synchronized ModuleRootManager getInstance(Module module) {
        return INSTANCES.computeIfAbsent(module, m -> new ModuleRootManager());
    }

    /** The folders of the module, as the stand-in that creates the module set them. */
    public VirtualFile[] getContentRoots() {
        return contentRoots.clone();
    }

    public void setContentRoots(VirtualFile... roots) {
        this.contentRoots = roots.clone();
    }
}
