// Stand-in for the host API (com.intellij.ui.PopupMenuListenerAdapter): only what the plug-in uses.
package com.intellij.ui;

public class PopupMenuListenerAdapter {
}
