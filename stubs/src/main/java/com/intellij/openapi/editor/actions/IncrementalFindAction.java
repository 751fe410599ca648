// Stand-in for the host API (com.intellij.openapi.editor.actions.IncrementalFindAction): only what the plug-in uses.
package com.intellij.openapi.editor.actions;

public class IncrementalFindAction {
}
