// Stand-in for the host API (com.intellij.ui.components.labels.LinkLabel): only what the plug-in uses.
package com.intellij.ui.components.labels;

public class LinkLabel {
}
