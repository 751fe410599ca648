// Stand-in for the host API (com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup): only what the plug-in uses.
package com.intellij.openapi.wm.impl.status;

public class EditorBasedStatusBarPopup {
    public static class WidgetState {
    }
}
