// Stand-in for the host API (com.intellij.openapi.actionSystem.impl.ActionButton): only what the plug-in uses.
package com.intellij.openapi.actionSystem.impl;

public class ActionButton {
}
