// Stand-in for the host API (com.intellij.codeInsight.intention.AbstractIntentionAction): only what the plug-in uses.
package com.intellij.codeInsight.intention;

public class AbstractIntentionAction {
}
