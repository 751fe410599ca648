// Stand-in for the host API (com.intellij.openapi.vcs.changes.ChangeListManager): only what the plug-in uses.
package com.intellij.openapi.vcs.changes;

public class ChangeListManager {
}
