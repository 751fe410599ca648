// Stand-in for the host API (com.intellij.openapi.command.CommandEvent): only what the plug-in uses.
package com.intellij.openapi.command;

public class CommandEvent {
}
