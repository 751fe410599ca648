// Stand-in for the host API (com.intellij.dvcs.repo.Repository): only what the plug-in uses.
package com.intellij.dvcs.repo;

import com.intellij.openapi.vfs.VirtualFile;

public interface Repository {
    VirtualFile getRoot();

    String getCurrentRevision();

    enum State {
        NORMAL,
        MERGING,
        REBASING,
        DETACHED
    }
}
