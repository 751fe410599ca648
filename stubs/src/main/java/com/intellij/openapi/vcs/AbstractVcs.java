// Stand-in for the host API (com.intellij.openapi.vcs.AbstractVcs): only what the plug-in uses.
package com.intellij.openapi.vcs;

/** A version control system active in a project. */
public class AbstractVcs {
    private final String name;

    public AbstractVcs(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
