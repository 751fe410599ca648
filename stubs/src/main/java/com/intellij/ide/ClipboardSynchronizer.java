// Stand-in for the host API (com.intellij.ide.ClipboardSynchronizer): only what the plug-in uses.
package com.intellij.ide;

public class ClipboardSynchronizer {
}
