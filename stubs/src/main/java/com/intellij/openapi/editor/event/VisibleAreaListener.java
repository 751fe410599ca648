// Stand-in for the host API (com.intellij.openapi.editor.event.VisibleAreaListener): only what the plug-in uses.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface VisibleAreaListener extends EventListener {
    void visibleAreaChanged(VisibleAreaEvent event);
}
