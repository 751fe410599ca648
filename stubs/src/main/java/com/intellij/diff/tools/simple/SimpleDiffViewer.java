// Stand-in for the host API (com.intellij.diff.tools.simple.SimpleDiffViewer): only what the plug-in uses.
package com.intellij.diff.tools.simple;

public class SimpleDiffViewer {
}
