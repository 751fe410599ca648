// Stand-in for the host API (com.intellij.ui.awt.RelativePoint): only what the plug-in uses.
package com.intellij.ui.awt;

public class RelativePoint {
}
