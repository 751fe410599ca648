// Stand-in for the host API (com.intellij.ide.BrowserUtil): only what the plug-in uses.
package com.intellij.ide;

public class BrowserUtil {
}
