// Stand-in for the host API (com.intellij.codeInsight.hints.NoSettings): only what the plug-in uses.
package com.intellij.codeInsight.hints;

public class NoSettings {
}
