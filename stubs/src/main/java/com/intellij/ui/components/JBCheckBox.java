// Stand-in for the host API (com.intellij.ui.components.JBCheckBox): only what the plug-in uses.
package com.intellij.ui.components;

public class JBCheckBox {
}
