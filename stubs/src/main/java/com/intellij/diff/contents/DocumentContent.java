// Stand-in for the host API (com.intellij.diff.contents.DocumentContent): only what the plug-in uses.
package com.intellij.diff.contents;

public interface DocumentContent {
}
