// Stand-in for the host API (com.intellij.openapi.ui.popup.PopupStep): only what the plug-in uses.
package com.intellij.openapi.ui.popup;

public interface PopupStep {
}
