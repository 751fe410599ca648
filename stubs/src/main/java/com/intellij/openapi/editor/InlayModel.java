// Stand-in for the host API (com.intellij.openapi.editor.InlayModel): only what the plug-in uses.
package com.intellij.openapi.editor;

public interface InlayModel {
}
