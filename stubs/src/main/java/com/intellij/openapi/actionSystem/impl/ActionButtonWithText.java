// Stand-in for the host API (com.intellij.openapi.actionSystem.impl.ActionButtonWithText): only what the plug-in uses.
package com.intellij.openapi.actionSystem.impl;

public class ActionButtonWithText {
}
