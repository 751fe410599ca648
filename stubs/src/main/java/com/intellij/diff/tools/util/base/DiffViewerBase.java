// Stand-in for the host API (com.intellij.diff.tools.util.base.DiffViewerBase): only what the plug-in uses.
package com.intellij.diff.tools.util.base;

public interface DiffViewerBase {
}
