// Stand-in for the host API (com.intellij.codeInsight.hints.presentation.InlayPresentation): only what the plug-in uses.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

/** Something painted in an inlay hint, with its size and its reactions to the mouse (points relative to it). */
public interface InlayPresentation {
    int getWidth();

    int getHeight();

    void paint(Graphics2D g, TextAttributes attributes);

    default void mouseClicked(MouseEvent event, Point translated) {
    }

    default void mouseMoved(MouseEvent event, Point translated) {
    }

    default void mouseExited() {
    }
}
