// Stand-in for the host API (com.intellij.psi.search.searches.ReferencesSearch): only what the plug-in uses.
package com.intellij.psi.search.searches;

public class ReferencesSearch {
}
