// Stand-in for the host API (com.intellij.ui.content.ContentFactory): only what the plug-in uses.
package com.intellij.ui.content;

public class ContentFactory {
}
