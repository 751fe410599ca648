// Stand-in for the host API (com.intellij.ui.components.JBPanel): only what the plug-in uses.
package com.intellij.ui.components;

public class JBPanel {
}
