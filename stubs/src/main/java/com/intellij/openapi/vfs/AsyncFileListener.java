// Stand-in for the host API (com.intellij.openapi.vfs.AsyncFileListener): only what the plug-in uses.
package com.intellij.openapi.vfs;

public interface AsyncFileListener {
    public interface ChangeApplier {
    }
}
