// Stand-in for the host API (com.jediterm.terminal.model.TerminalTextBuffer): only what the plug-in uses.
package com.jediterm.terminal.model;

public interface TerminalTextBuffer {
}
