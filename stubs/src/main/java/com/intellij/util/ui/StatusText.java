// Stand-in for the host API (com.intellij.util.ui.StatusText): only what the plug-in uses.
package com.intellij.util.ui;

public interface StatusText {
}
