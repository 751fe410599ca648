// Stand-in for the host API (com.intellij.openapi.actionSystem.KeyboardShortcut): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;
import java.util.Objects;

public final class KeyboardShortcut extends Shortcut {
    private final KeyStroke firstKeyStroke;
    private final KeyStroke secondKeyStroke;

    public KeyboardShortcut(KeyStroke firstKeyStroke, KeyStroke secondKeyStroke) {
        this.firstKeyStroke = firstKeyStroke;
        this.secondKeyStroke = secondKeyStroke;
    }

    public KeyStroke getFirstKeyStroke() {
        return firstKeyStroke;
    }

    public KeyStroke getSecondKeyStroke() {
        return secondKeyStroke;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyboardShortcut other && Objects.equals(firstKeyStroke, other.firstKeyStroke)
                && Objects.equals(secondKeyStroke, other.secondKeyStroke);
    }

    @Override
    public int hashCode() {
        return Objects.hash(firstKeyStroke, secondKeyStroke);
    }

    @Override
    public String toString() {
        return firstKeyStroke + (secondKeyStroke == null ? "" : ", " + secondKeyStroke);
    }
}
