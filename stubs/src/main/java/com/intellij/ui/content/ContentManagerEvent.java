// Stand-in for the host API (com.intellij.ui.content.ContentManagerEvent): only what the plug-in uses.
package com.intellij.ui.content;

public interface ContentManagerEvent {
    public static class ContentOperation {
    }
}
