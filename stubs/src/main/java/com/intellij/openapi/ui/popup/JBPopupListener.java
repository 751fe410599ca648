// Stand-in for the host API (com.intellij.openapi.ui.popup.JBPopupListener): only what the plug-in uses.
package com.intellij.openapi.ui.popup;

public interface JBPopupListener {
    default void onClosed(LightweightWindowEvent event) {
    }
}
