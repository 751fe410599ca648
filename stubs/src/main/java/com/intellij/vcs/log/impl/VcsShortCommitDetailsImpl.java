// Stand-in for the host API (com.intellij.vcs.log.impl.VcsShortCommitDetailsImpl): only what the plug-in uses.
package com.intellij.vcs.log.impl;

public class VcsShortCommitDetailsImpl {
    private final String hash;
    private final String subject;

    public VcsShortCommitDetailsImpl(String hash, String subject) {
        this.hash = hash;
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public String toString() {
        return hash + " " + subject;
    }
}
