// Stand-in for the host API (com.intellij.ide.lightEdit.LightEdit): only what the plug-in uses.
package com.intellij.ide.lightEdit;

public class LightEdit {
}
