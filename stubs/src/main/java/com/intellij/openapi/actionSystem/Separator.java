// Stand-in for the host API (com.intellij.openapi.actionSystem.Separator): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public class Separator {
}
