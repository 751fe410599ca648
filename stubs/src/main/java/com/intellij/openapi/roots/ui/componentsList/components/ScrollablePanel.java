// Stand-in for the host API (com.intellij.openapi.roots.ui.componentsList.components.ScrollablePanel): only what the plug-in uses.
package com.intellij.openapi.roots.ui.componentsList.components;

public class ScrollablePanel {
}
