// Stand-in for the host API (com.intellij.openapi.ui.JBPopupMenu): only what the plug-in uses.
package com.intellij.openapi.ui;

import javax.swing.JPopupMenu;

public class JBPopupMenu extends JPopupMenu {
}
