// Stand-in for the host API (com.intellij.codeInsight.hints.presentation.InsetPresentation): only what the plug-in uses.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

/** A presentation with empty space around it. */
public class InsetPresentation extends BasePresentation {
    private final InlayPresentation presentation;
    private final int left;
    private final int right;
    private final int top;
    private final int down;

    public InsetPresentation(InlayPresentation presentation, int left, int right, int top, int down) {
        this.presentation = presentation;
        this.left = left;
        this.right = right;
        this.top = top;
        this.down = down;
    }

    @Override
    public int getWidth() {
        return left + presentation.getWidth() + right;
    }

    @Override
    public int getHeight() {
        return top + presentation.getHeight() + down;
    }

    @Override
    public void paint(Graphics2D g, TextAttributes attributes) {
        Graphics2D child = (Graphics2D) g.create();
        child.translate(left, top);
        presentation.paint(child, attributes);
        child.dispose();
    }

    private boolean inside(Point p) {
        return p.x >= left && p.x < left + presentation.getWidth() && p.y >= top && p.y < top + presentation.getHeight();
    }

    @Override
    public void mouseClicked(MouseEvent event, Point translated) {
        if (inside(translated)) {
            presentation.mouseClicked(event, new Point(translated.x - left, translated.y - top));
        }
    }

    @Override
    public void mouseMoved(MouseEvent event, Point translated) {
        if (inside(translated)) {
            presentation.mouseMoved(event, new Point(translated.x - left, translated.y - top));
        } else {
            // This stub calls mouseExited on every move outside the inner area; IntelliJ's
            // InsetPresentation remembers whether the cursor was inside and calls it once, on
            // leaving.
            presentation.mouseExited();
        }
    }

    @Override
    public void mouseExited() {
        presentation.mouseExited();
    }
}
