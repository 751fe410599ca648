// Stand-in for the host API (com.intellij.ui.components.JBPasswordField): only what the plug-in uses.
package com.intellij.ui.components;

import javax.swing.JPasswordField;

public class JBPasswordField extends JPasswordField {
}
