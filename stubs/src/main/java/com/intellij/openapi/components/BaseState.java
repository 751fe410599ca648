// Stand-in for the host API (com.intellij.openapi.components.BaseState): only what the plug-in uses.
package com.intellij.openapi.components;

public class BaseState {
}
