// Stand-in for the host API (com.intellij.ui.content.ContentManagerListener): only what the plug-in uses.
package com.intellij.ui.content;

import java.util.EventListener;

public interface ContentManagerListener extends EventListener {
    default void contentAdded(ContentManagerEvent event) {
    }

    default void contentRemoved(ContentManagerEvent event) {
    }

    /** Told twice on a switch: "remove" for the content that was selected, then "add" for the new one. */
    default void selectionChanged(ContentManagerEvent event) {
    }
}
