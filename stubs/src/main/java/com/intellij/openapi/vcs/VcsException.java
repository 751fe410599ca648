// Stand-in for the host API (com.intellij.openapi.vcs.VcsException): only what the plug-in uses.
package com.intellij.openapi.vcs;

public class VcsException extends Exception {
    public VcsException(String message) {
        super(message);
    }
}
