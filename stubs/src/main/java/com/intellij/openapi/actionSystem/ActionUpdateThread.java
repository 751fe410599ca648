// Stand-in for the host API (com.intellij.openapi.actionSystem.ActionUpdateThread): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread {
    EDT, BGT
}
