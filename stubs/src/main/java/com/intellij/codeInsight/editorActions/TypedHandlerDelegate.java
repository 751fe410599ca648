// Stand-in for the host API (com.intellij.codeInsight.editorActions.TypedHandlerDelegate): only what the plug-in uses.
package com.intellij.codeInsight.editorActions;

public class TypedHandlerDelegate {
    public static class Result {
    }
}
