// Stand-in for the host API (com.intellij.openapi.actionSystem.ex.CustomComponentAction): only what the plug-in uses.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JComponent;

public interface CustomComponentAction {
    JComponent createCustomComponent(Presentation presentation, String place);
}
