// Stand-in for the host API (com.intellij.openapi.ide.CopyPasteManager): only what the plug-in uses.
package com.intellij.openapi.ide;

public class CopyPasteManager {
}
