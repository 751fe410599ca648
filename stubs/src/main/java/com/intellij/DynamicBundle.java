// Stand-in for the host API (com.intellij.DynamicBundle): only what the plug-in uses.
package com.intellij;

public class DynamicBundle {
}
