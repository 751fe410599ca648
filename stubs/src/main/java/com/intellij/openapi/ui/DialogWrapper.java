// Stand-in for the host API (com.intellij.openapi.ui.DialogWrapper): only what the plug-in uses.
package com.intellij.openapi.ui;

public class DialogWrapper {
    public static class DialogWrapperAction {
    }
    public static class IdeModalityType {
    }
}
