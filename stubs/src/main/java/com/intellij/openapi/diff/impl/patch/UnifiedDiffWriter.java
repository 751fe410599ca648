// Stand-in for the host API (com.intellij.openapi.diff.impl.patch.UnifiedDiffWriter): only what the plug-in uses.
package com.intellij.openapi.diff.impl.patch;

public class UnifiedDiffWriter {
}
