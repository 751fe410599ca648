// Stand-in for the host API (com.intellij.ui.content.ContentFactory): only what the plug-in uses.
package com.intellij.ui.content;

import javax.swing.JComponent;

public class ContentFactory {
    private static final ContentFactory INSTANCE = new ContentFactory();

    public static ContentFactory getInstance() {
        return INSTANCE;
    }

    public Content createContent(JComponent component, String displayName, boolean isLockable) {
        return new Content(component, displayName);
    }
}
