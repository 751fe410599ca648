// Stand-in for the host API (com.intellij.ide.IdeEventQueue): only what the plug-in uses.
package com.intellij.ide;

public class IdeEventQueue {
}
