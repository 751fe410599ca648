// Stand-in for the host API (com.intellij.openapi.editor.impl.FontInfo): only what the plug-in uses.
package com.intellij.openapi.editor.impl;

public class FontInfo {
}
