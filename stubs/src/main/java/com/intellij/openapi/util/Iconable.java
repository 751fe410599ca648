// Stand-in for the host API (com.intellij.openapi.util.Iconable): only what the plug-in uses.
package com.intellij.openapi.util;

public interface Iconable {
}
