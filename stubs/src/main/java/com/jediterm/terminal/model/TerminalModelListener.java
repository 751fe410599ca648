// Stand-in for the host API (com.jediterm.terminal.model.TerminalModelListener): only what the plug-in uses.
package com.jediterm.terminal.model;

public interface TerminalModelListener {
    void modelChanged();
}
