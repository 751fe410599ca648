// Stand-in for the host API (com.intellij.openapi.diff.impl.patch.FilePatch): only what the plug-in uses.
package com.intellij.openapi.diff.impl.patch;

public interface FilePatch {
}
