// Stand-in for the host API (com.intellij.ide.ui.AntialiasingType): only what the plug-in uses.
package com.intellij.ide.ui;

import java.awt.RenderingHints;

public enum AntialiasingType {
    GREYSCALE;

    public static Object getKeyForCurrentScope(boolean inEditor) {
        return RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
    }
}
