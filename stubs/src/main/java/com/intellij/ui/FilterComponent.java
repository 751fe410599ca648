// Stand-in for the host API (com.intellij.ui.FilterComponent): only what the plug-in uses.
package com.intellij.ui;

public class FilterComponent {
}
