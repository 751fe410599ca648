// Stand-in for the host API (com.intellij.ui.DocumentAdapter): only what the plug-in uses.
package com.intellij.ui;

public class DocumentAdapter {
}
