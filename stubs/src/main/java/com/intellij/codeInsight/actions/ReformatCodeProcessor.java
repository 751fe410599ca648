// Stand-in for the host API (com.intellij.codeInsight.actions.ReformatCodeProcessor): only what the plug-in uses.
package com.intellij.codeInsight.actions;

public class ReformatCodeProcessor {
}
