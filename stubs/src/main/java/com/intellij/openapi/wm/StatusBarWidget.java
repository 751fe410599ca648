// Stand-in for the host API (com.intellij.openapi.wm.StatusBarWidget): only what the plug-in uses.
package com.intellij.openapi.wm;

public interface StatusBarWidget {
    public static class TextPresentation {
    }
    public interface WidgetPresentation {
    }
}
