// Stand-in for the host API (com.intellij.ui.components.JBLayeredPane): only what the plug-in uses.
package com.intellij.ui.components;

import javax.swing.JLayeredPane;

public class JBLayeredPane extends JLayeredPane {
}
