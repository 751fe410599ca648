// Stand-in for the host API (com.jediterm.terminal.TtyConnector): only what the plug-in uses.
package com.jediterm.terminal;

public interface TtyConnector {
}
