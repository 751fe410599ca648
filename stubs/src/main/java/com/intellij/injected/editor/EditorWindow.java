// Stand-in for the host API (com.intellij.injected.editor.EditorWindow): only what the plug-in uses.
package com.intellij.injected.editor;

import com.intellij.openapi.editor.Editor;

/** An editor over an injected fragment; the stand-in never creates one, the plug-in only tests for it. */
public interface EditorWindow extends Editor {
}
