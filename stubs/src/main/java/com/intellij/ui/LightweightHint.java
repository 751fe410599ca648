// Stand-in for the host API (com.intellij.ui.LightweightHint): only what the plug-in uses.
package com.intellij.ui;

public class LightweightHint {
}
