// Stand-in for the host API (com.jediterm.terminal.TerminalOutputStream): only what the plug-in uses.
package com.jediterm.terminal;

/** Sends text to the shell as if it were typed (userInput) or pasted. */
public interface TerminalOutputStream {
    void sendString(String string, boolean userInput);
}
