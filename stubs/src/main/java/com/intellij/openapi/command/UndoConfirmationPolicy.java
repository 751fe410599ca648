// Stand-in for the host API (com.intellij.openapi.command.UndoConfirmationPolicy): only what the plug-in uses.
package com.intellij.openapi.command;

public enum UndoConfirmationPolicy {
    DEFAULT, REQUEST_CONFIRMATION, DO_NOT_REQUEST_CONFIRMATION
}
