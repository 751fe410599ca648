// Stand-in for the host API (com.intellij.lang.LanguageUtil): only what the plug-in uses.
package com.intellij.lang;

public class LanguageUtil {
}
