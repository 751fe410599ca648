// Stand-in for the host API (com.intellij.codeInsight.hints.FactoryInlayHintsCollector): only what the plug-in uses.
package com.intellij.codeInsight.hints;

public class FactoryInlayHintsCollector {
}
