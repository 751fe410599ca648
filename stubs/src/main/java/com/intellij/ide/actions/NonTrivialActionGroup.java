// Stand-in for the host API (com.intellij.ide.actions.NonTrivialActionGroup): only what the plug-in uses.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.DefaultActionGroup;

/** A group that keeps its own entry even when it holds a single action. */
public class NonTrivialActionGroup extends DefaultActionGroup {
}
