// Stand-in for the host API (com.intellij.codeInsight.hints.presentation.ChangeOnHoverPresentation): only what the plug-in uses.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** Shows one presentation, and another while the mouse is over it and the predicate accepts the move. */
public class ChangeOnHoverPresentation extends BasePresentation {
    private final InlayPresentation noHover;
    private final Supplier<InlayPresentation> hover;
    private final Predicate<MouseEvent> onHoverPredicate;
    private InlayPresentation current;

    public ChangeOnHoverPresentation(InlayPresentation noHover, Supplier<InlayPresentation> hover, Predicate<MouseEvent> onHoverPredicate) {
        this.noHover = noHover;
        this.hover = hover;
        this.onHoverPredicate = onHoverPredicate;
        this.current = noHover;
    }

    @Override
    public int getWidth() {
        return current.getWidth();
    }

    @Override
    public int getHeight() {
        return current.getHeight();
    }

    @Override
    public void paint(Graphics2D g, TextAttributes attributes) {
        current.paint(g, attributes);
    }

    @Override
    public void mouseClicked(MouseEvent event, Point translated) {
        current.mouseClicked(event, translated);
    }

    @Override
    public void mouseMoved(MouseEvent event, Point translated) {
        if (current == noHover && onHoverPredicate.test(event)) {
            // Swapping to the hover presentation signals no size or content change in this stub,
            // unlike IntelliJ's class, which tells its listeners when the shown presentation
            // changes.
            current = hover.get();
        }
        current.mouseMoved(event, translated);
    }

    @Override
    public void mouseExited() {
        current.mouseExited();
        current = noHover;
    }

    /** The presentation shown now. */
    @Override
    public String toString() {
        return current.toString();
    }
}
