// Stand-in for the host API (com.intellij.openapi.editor.actions.IncrementalFindAction): only what the plug-in uses.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.util.Key;

public class IncrementalFindAction {
    /** Set on an editor to keep the find bar from opening in it; this stand-in has no find bar. */
    public static final Key<Boolean> SEARCH_DISABLED = Key.create("EDITOR_SEARCH_DISABLED");
}
