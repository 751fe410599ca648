// Stand-in for the host API (com.intellij.openapi.vcs.changes.LocalChangeList): only what the plug-in uses.
package com.intellij.openapi.vcs.changes;

import java.util.Collection;
import java.util.List;

/** A named group of the project's changes. */
public class LocalChangeList {
    private final String name;
    private final List<Change> changes;

    public LocalChangeList(String name, List<Change> changes) {
        this.name = name;
        this.changes = changes;
    }

    public Collection<Change> getChanges() {
        return changes;
    }

    @Override
    public String toString() {
        return name + " " + changes;
    }
}
