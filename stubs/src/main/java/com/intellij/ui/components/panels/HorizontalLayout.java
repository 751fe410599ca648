// Stand-in for the host API (com.intellij.ui.components.panels.HorizontalLayout): only what the plug-in uses.
package com.intellij.ui.components.panels;

public class HorizontalLayout {
}
