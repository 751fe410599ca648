// Stand-in for the host API (org.jetbrains.plugins.terminal.ShellTerminalWidget): only what the plug-in uses.
package org.jetbrains.plugins.terminal;

public interface ShellTerminalWidget {
}
