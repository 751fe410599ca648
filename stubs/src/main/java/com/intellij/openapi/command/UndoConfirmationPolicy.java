// Stand-in for the host API (com.intellij.openapi.command.UndoConfirmationPolicy): only what the plug-in uses.
package com.intellij.openapi.command;

public class UndoConfirmationPolicy {
}
