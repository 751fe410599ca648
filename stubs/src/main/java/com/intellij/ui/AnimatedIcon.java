// Stand-in for the host API (com.intellij.ui.AnimatedIcon): only what the plug-in uses.
package com.intellij.ui;

public interface AnimatedIcon {
    public static class Default {
    }
}
