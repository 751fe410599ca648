// Stand-in for the host API (com.intellij.ide.IdeBundle): only what the plug-in uses.
package com.intellij.ide;

public class IdeBundle {
}
