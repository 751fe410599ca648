// Stand-in for the host API (com.intellij.codeInsight.lookup.LookupManagerListener): only what the plug-in uses.
package com.intellij.codeInsight.lookup;

public interface LookupManagerListener {
}
