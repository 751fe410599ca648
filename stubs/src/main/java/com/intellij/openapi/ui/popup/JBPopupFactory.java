// Stand-in for the host API (com.intellij.openapi.ui.popup.JBPopupFactory): only what the plug-in uses.
package com.intellij.openapi.ui.popup;

public class JBPopupFactory {
    public static class ActionSelectionAid {
    }
}
