// Stand-in for the host API (com.intellij.openapi.actionSystem.ex.CustomComponentAction): only what the plug-in uses.
package com.intellij.openapi.actionSystem.ex;

public interface CustomComponentAction {
}
