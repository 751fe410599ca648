// Stand-in for the host API (com.intellij.diff.util.DiffUserDataKeysEx): only what the plug-in uses.
package com.intellij.diff.util;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.Key;

import java.util.List;

public class DiffUserDataKeysEx {
    /** Actions a diff tool puts on the diff context for the toolbar of the diff. */
    public static final Key<List<AnAction>> CONTEXT_ACTIONS = Key.create("Diff.ContextActions");
}
