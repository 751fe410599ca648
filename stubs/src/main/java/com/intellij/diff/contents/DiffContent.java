// Stand-in for the host API (com.intellij.diff.contents.DiffContent): only what the plug-in uses.
package com.intellij.diff.contents;

public interface DiffContent {
}
