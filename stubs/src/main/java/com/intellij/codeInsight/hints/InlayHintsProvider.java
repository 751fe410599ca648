// Stand-in for the host API (com.intellij.codeInsight.hints.InlayHintsProvider): only what the plug-in uses.
package com.intellij.codeInsight.hints;

public interface InlayHintsProvider {
}
