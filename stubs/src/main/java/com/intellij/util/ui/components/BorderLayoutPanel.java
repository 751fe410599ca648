// Stand-in for the host API (com.intellij.util.ui.components.BorderLayoutPanel): only what the plug-in uses.
package com.intellij.util.ui.components;

public class BorderLayoutPanel {
}
