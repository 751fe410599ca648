// Stand-in for the host API (com.intellij.codeInsight.hints.presentation.PresentationRenderer): only what the plug-in uses.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/** Paints a presentation as an editor inlay. */
public class PresentationRenderer implements EditorCustomElementRenderer {
    private final InlayPresentation presentation;

    public PresentationRenderer(InlayPresentation presentation) {
        this.presentation = presentation;
    }

    public InlayPresentation getPresentation() {
        return presentation;
    }

    @Override
    public int calcWidthInPixels(Inlay inlay) {
        return presentation.getWidth();
    }

    @Override
    public int calcHeightInPixels(Inlay inlay) {
        return Math.max(presentation.getHeight(), inlay.getEditor().getLineHeight());
    }

    @Override
    public void paint(Inlay inlay, Graphics g, Rectangle targetRegion, TextAttributes textAttributes) {
        Graphics2D child = (Graphics2D) g.create();
        child.translate(targetRegion.x, targetRegion.y);
        presentation.paint(child, textAttributes);
        child.dispose();
    }

    /** What it shows: its presentation. */
    @Override
    public String toString() {
        return presentation.toString();
    }
}
