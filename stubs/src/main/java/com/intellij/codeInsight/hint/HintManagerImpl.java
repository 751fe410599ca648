// Stand-in for the host API (com.intellij.codeInsight.hint.HintManagerImpl): only what the plug-in uses.
package com.intellij.codeInsight.hint;

public class HintManagerImpl {
}
