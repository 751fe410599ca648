// Stand-in for the host API (com.intellij.diff.DiffContext): only what the plug-in uses.
package com.intellij.diff;

public interface DiffContext {
}
