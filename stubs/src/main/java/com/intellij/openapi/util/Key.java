// Stand-in for the host API (com.intellij.openapi.util.Key): only what the plug-in uses.
package com.intellij.openapi.util;

public class Key {
}
