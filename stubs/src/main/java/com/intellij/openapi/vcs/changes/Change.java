// Stand-in for the host API (com.intellij.openapi.vcs.changes.Change): only what the plug-in uses.
package com.intellij.openapi.vcs.changes;

public interface Change {
}
