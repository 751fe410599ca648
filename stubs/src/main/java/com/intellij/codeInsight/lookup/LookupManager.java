// Stand-in for the host API (com.intellij.codeInsight.lookup.LookupManager): only what the plug-in uses.
package com.intellij.codeInsight.lookup;

public class LookupManager {
}
