// Stand-in for the host API (com.jediterm.terminal.model.TerminalTextBuffer): only what the plug-in uses.
package com.jediterm.terminal.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The text of a terminal: lines written by the shell, of which the last {@code height} form the screen.
 * Escape sequences are dropped, a carriage return goes back to the start of the line.
 */
public class TerminalTextBuffer {
    private final int height;
    private final List<StringBuilder> lines = new ArrayList<>();
    private final List<TerminalModelListener> listeners = new CopyOnWriteArrayList<>();
    private final ReentrantLock lock = new ReentrantLock();
    private int column;

    public TerminalTextBuffer(int height) {
        this.height = height;
        lines.add(new StringBuilder());
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    public void addModelListener(TerminalModelListener listener) {
        listeners.add(listener);
    }

    public void removeModelListener(TerminalModelListener listener) {
        listeners.remove(listener);
    }

    public int getScreenLinesCount() {
        lock();
        try {
            return Math.min(height, lines.size());
        } finally {
            unlock();
        }
    }

    /** The line at the index on the screen, counted from its top. */
    public TerminalLine getLine(int index) {
        lock();
        try {
            return new TerminalLine(lines.get(lines.size() - getScreenLinesCount() + index).toString());
        } finally {
            unlock();
        }
    }

    public String getScreenLines() {
        StringBuilder screen = new StringBuilder();
        for (int i = 0; i < getScreenLinesCount(); i++) {
            screen.append(getLine(i).getText()).append('\n');
        }
        return screen.toString();
    }

    /** Stand-in helper: writes the text the shell sent at the cursor. */
    public void write(String text) {
        String plain = text.replaceAll("\u001B\\[[0-9;?]*[ -/]*[@-~]|\u001B\\][^\u0007\u001B]*(\u0007|\u001B\\\\)|\u001B[@-_]", "");
        lock();
        try {
            for (char c : plain.toCharArray()) {
                StringBuilder line = lines.get(lines.size() - 1);
                if (c == '\n') {
                    lines.add(new StringBuilder());
                    column = 0;
                } else if (c == '\r') {
                    column = 0;
                } else if (c == '\b') {
                    column = Math.max(0, column - 1);
                } else if (c >= ' ' || c == '\t') {
                    if (column < line.length()) {
                        line.setCharAt(column, c);
                    } else {
                        line.append(c);
                    }
                    column++;
                }
            }
        } finally {
            unlock();
        }
        listeners.forEach(TerminalModelListener::modelChanged);
    }
}
