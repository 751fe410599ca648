// Stand-in for the host API (com.intellij.openapi.actionSystem.DefaultActionGroup): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public class DefaultActionGroup {
}
