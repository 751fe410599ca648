// Stand-in for the host API (com.intellij.diff.DiffContentFactory): only what the plug-in uses.
package com.intellij.diff;

public class DiffContentFactory {
}
