// Stand-in for the host API (com.intellij.openapi.ui.playback.commands.ActionCommand): only what the plug-in uses.
package com.intellij.openapi.ui.playback.commands;

public class ActionCommand {
}
