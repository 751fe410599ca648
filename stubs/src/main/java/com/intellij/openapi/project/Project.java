// Stand-in for the host API (com.intellij.openapi.project.Project): only what the plug-in uses.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.function.BooleanSupplier;

public interface Project extends ComponentManager {
    String getName();

    String getBasePath();

    VirtualFile getBaseDir();

    String getLocationHash();

    boolean isDefault();

    /** True once the project is disposed: the expiry condition for invokeLater. */
    BooleanSupplier getDisposed();
}
