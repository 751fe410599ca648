// Stand-in for the host API (com.intellij.util.io.URLUtil): only what the plug-in uses.
package com.intellij.util.io;

public class URLUtil {
}
