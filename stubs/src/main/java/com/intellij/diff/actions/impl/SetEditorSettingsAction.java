// Stand-in for the host API (com.intellij.diff.actions.impl.SetEditorSettingsAction): only what the plug-in uses.
package com.intellij.diff.actions.impl;

public interface SetEditorSettingsAction {
}
