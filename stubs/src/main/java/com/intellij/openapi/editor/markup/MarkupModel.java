// Stand-in for the host API (com.intellij.openapi.editor.markup.MarkupModel): only what the plug-in uses.
package com.intellij.openapi.editor.markup;

public interface MarkupModel {
}
