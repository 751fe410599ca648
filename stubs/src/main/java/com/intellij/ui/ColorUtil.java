// Stand-in for the host API (com.intellij.ui.ColorUtil): only what the plug-in uses.
package com.intellij.ui;

public class ColorUtil {
}
