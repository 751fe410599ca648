// Stand-in for the host API (com.intellij.openapi.editor.event.EditorFactoryEvent): only what the plug-in uses.
package com.intellij.openapi.editor.event;

public class EditorFactoryEvent {
}
