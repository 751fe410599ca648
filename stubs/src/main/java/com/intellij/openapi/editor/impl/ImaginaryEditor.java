// Stand-in for the host API (com.intellij.openapi.editor.impl.ImaginaryEditor): only what the plug-in uses.
package com.intellij.openapi.editor.impl;

public interface ImaginaryEditor {
}
