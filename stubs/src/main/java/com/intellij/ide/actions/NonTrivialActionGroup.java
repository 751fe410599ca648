// Stand-in for the host API (com.intellij.ide.actions.NonTrivialActionGroup): only what the plug-in uses.
package com.intellij.ide.actions;

public class NonTrivialActionGroup {
}
