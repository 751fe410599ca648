// Stand-in for the host API (com.intellij.openapi.actionSystem.Shortcut): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public abstract class Shortcut {
}
