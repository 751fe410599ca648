// Stand-in for the host API (com.intellij.util.indexing.IdFilter): only what the plug-in uses.
package com.intellij.util.indexing;

public class IdFilter {
}
