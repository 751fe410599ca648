// Stand-in for the host API (com.intellij.openapi.editor.impl.ImaginaryEditor): only what the plug-in uses.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Editor;

/** An editor with no view; the stand-in never creates one, the plug-in only tests for it. */
public interface ImaginaryEditor extends Editor {
}
