// Stand-in for the host API (com.intellij.ui.content.Content): only what the plug-in uses.
package com.intellij.ui.content;

public interface Content {
}
