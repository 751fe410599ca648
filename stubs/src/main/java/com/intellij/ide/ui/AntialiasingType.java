// Stand-in for the host API (com.intellij.ide.ui.AntialiasingType): only what the plug-in uses.
package com.intellij.ide.ui;

public class AntialiasingType {
}
