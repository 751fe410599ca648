// Stand-in for the host API (com.intellij.openapi.command.CommandListener): only what the plug-in uses.
package com.intellij.openapi.command;

public interface CommandListener {
}
