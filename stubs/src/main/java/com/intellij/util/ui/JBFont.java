// Stand-in for the host API (com.intellij.util.ui.JBFont): only what the plug-in uses.
package com.intellij.util.ui;

public class JBFont {
}
