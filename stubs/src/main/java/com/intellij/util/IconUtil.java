// Stand-in for the host API (com.intellij.util.IconUtil): only what the plug-in uses.
package com.intellij.util;

public class IconUtil {
}
