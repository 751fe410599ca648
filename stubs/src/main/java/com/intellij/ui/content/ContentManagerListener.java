// Stand-in for the host API (com.intellij.ui.content.ContentManagerListener): only what the plug-in uses.
package com.intellij.ui.content;

public class ContentManagerListener {
}
