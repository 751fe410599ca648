// Stand-in for the host API (com.intellij.terminal.JBTerminalPanel): only what the plug-in uses.
package com.intellij.terminal;

public interface JBTerminalPanel {
}
