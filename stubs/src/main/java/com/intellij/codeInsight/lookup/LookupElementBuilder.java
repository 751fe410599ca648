// Stand-in for the host API (com.intellij.codeInsight.lookup.LookupElementBuilder): only what the plug-in uses.
package com.intellij.codeInsight.lookup;

public class LookupElementBuilder {
}
