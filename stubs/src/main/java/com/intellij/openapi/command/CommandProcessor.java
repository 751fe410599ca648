// Stand-in for the host API (com.intellij.openapi.command.CommandProcessor): only what the plug-in uses.
package com.intellij.openapi.command;

public class CommandProcessor {
}
