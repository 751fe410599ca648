// Stand-in for the host API (com.jediterm.terminal.TtyConnector): only what the plug-in uses.
package com.jediterm.terminal;

import java.io.IOException;

/** The connection of a terminal to its shell. */
public interface TtyConnector {
    boolean isConnected();

    void write(String string) throws IOException;
}
