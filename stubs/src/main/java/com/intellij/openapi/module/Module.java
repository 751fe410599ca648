// Stand-in for the host API (com.intellij.openapi.module.Module): only what the plug-in uses.
package com.intellij.openapi.module;

public interface Module {
    String getName();

    boolean isDisposed();
}
