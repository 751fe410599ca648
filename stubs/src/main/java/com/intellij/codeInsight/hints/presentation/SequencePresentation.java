// Stand-in for the host API (com.intellij.codeInsight.hints.presentation.SequencePresentation): only what the plug-in uses.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

/** Presentations painted one after the other, left to right. */
public class SequencePresentation extends BasePresentation {
    private final List<InlayPresentation> presentations;
    private InlayPresentation hovered;

    public SequencePresentation(List<InlayPresentation> presentations) {
        // An empty list is accepted here, giving a width and height of 0 and painting nothing,
        // unlike the platform's SequencePresentation, which throws IllegalArgumentException for an
        // empty list.
        this.presentations = List.copyOf(presentations);
    }

    @Override
    public int getWidth() {
        return presentations.stream().mapToInt(InlayPresentation::getWidth).sum();
    }

    @Override
    public int getHeight() {
        return presentations.stream().mapToInt(InlayPresentation::getHeight).max().orElse(0);
    }

    @Override
    public void paint(Graphics2D g, TextAttributes attributes) {
        int x = 0;
        for (InlayPresentation presentation : presentations) {
            Graphics2D child = (Graphics2D) g.create();
            child.translate(x, 0);
            presentation.paint(child, attributes);
            child.dispose();
            x += presentation.getWidth();
        }
    }

    /** Hands the event to the part under the point, with the point made relative to that part. */
    private InlayPresentation at(Point point, Point translated) {
        int x = 0;
        for (InlayPresentation presentation : presentations) {
            if (point.x >= x && point.x < x + presentation.getWidth()) {
                translated.setLocation(point.x - x, point.y);
                return presentation;
            }
            x += presentation.getWidth();
        }
        return null;
    }

    @Override
    public void mouseClicked(MouseEvent event, Point translated) {
        Point inner = new Point();
        InlayPresentation target = at(translated, inner);
        if (target != null) {
            target.mouseClicked(event, inner);
        }
    }

    @Override
    public void mouseMoved(MouseEvent event, Point translated) {
        Point inner = new Point();
        InlayPresentation target = at(translated, inner);
        if (hovered != null && hovered != target) {
            hovered.mouseExited();
        }
        hovered = target;
        if (target != null) {
            target.mouseMoved(event, inner);
        }
    }

    @Override
    public void mouseExited() {
        if (hovered != null) {
            hovered.mouseExited();
            hovered = null;
        }
    }
}
