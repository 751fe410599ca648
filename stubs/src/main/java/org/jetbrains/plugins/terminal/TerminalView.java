// Stand-in for the host API (org.jetbrains.plugins.terminal.TerminalView): only what the plug-in uses.
package org.jetbrains.plugins.terminal;

public class TerminalView {
}
