// Stand-in for the host API (com.intellij.openapi.vcs.FileStatus): only what the plug-in uses.
package com.intellij.openapi.vcs;

public final class FileStatus {
    public static final FileStatus NOT_CHANGED = new FileStatus("NOT_CHANGED");
    public static final FileStatus IGNORED = new FileStatus("IGNORED");
    private final String id;

    private FileStatus(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
