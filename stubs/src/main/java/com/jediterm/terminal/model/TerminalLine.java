// Stand-in for the host API (com.jediterm.terminal.model.TerminalLine): only what the plug-in uses.
package com.jediterm.terminal.model;

public class TerminalLine {
    private final String text;

    public TerminalLine(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
