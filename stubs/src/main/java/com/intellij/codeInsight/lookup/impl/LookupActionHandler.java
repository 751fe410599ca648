// Stand-in for the host API (com.intellij.codeInsight.lookup.impl.LookupActionHandler): only what the plug-in uses.
package com.intellij.codeInsight.lookup.impl;

public interface LookupActionHandler {
    public static class LeftHandler {
    }
}
