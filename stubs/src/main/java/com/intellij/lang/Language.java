// Stand-in for the host API (com.intellij.lang.Language): only what the plug-in uses.
package com.intellij.lang;

public class Language {
}
