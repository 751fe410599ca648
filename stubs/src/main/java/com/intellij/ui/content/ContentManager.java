// Stand-in for the host API (com.intellij.ui.content.ContentManager): only what the plug-in uses.
package com.intellij.ui.content;

public interface ContentManager {
}
