// Stand-in for the host API (com.intellij.ui.components.panels.VerticalLayout): only what the plug-in uses.
package com.intellij.ui.components.panels;

public class VerticalLayout {
}
