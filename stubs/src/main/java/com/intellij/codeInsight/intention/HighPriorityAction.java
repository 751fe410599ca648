// Stand-in for the host API (com.intellij.codeInsight.intention.HighPriorityAction): only what the plug-in uses.
package com.intellij.codeInsight.intention;

/** Marks an intention to be listed before the others. */
public interface HighPriorityAction {
}
