/*
 * Paints a single-line gray hint for the inlay hints framework, sized to one editor line and to
 * the width InlayService computes for the hint text. The font is InlayService's font for the hint,
 * two points smaller. The text is drawn at the presentation's own left edge, vertically
 * centred with the same baseline arithmetic the multi-line renderer uses.
 */
package com.tencent.code.intel.ui.inlayhints;

import com.intellij.codeInsight.hints.presentation.BasePresentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.ui.JBColor;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.util.PaintUtils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CopilotInlayPresentation extends BasePresentation {

    private final Editor editor;
    private final String inlayHintText;

    /**
     * Document offset this hint is shown for.
     */
    private final int elementTextOffset;

    public CopilotInlayPresentation(Editor editor, String inlayHintText, int elementTextOffset) {
        super();
        this.editor = editor;
        this.inlayHintText = inlayHintText;
        this.elementTextOffset = elementTextOffset;
    }

    @Override
    public int getHeight() {
        return this.editor.getLineHeight();
    }

    @Override
    public int getWidth() {
        // Measured with the whole document text passed as the source argument.
        return InlayService.getInstance().calculateWidth(editor, this.editor.getDocument().getText(), List.of(inlayHintText));
    }

    @Override
    public void paint(@NotNull Graphics2D graphics2D, @NotNull TextAttributes textAttributes) {
        if (inlayHintText != null && !inlayHintText.isEmpty()) {
            //把hint的效果和copilot的效果保持一致
            Font font = InlayService.getInstance().getFont(this.editor, inlayHintText);
            // Two points smaller than the font InlayService picks for this text.
            font = font.deriveFont(font.getSize() - 2.0f);
            graphics2D.setFont(font);

            FontMetrics metrics = InlayService.getInstance().getFontMetrics(this.editor, font);
            double fontBaseline = Math.ceil(
                    font.createGlyphVector(metrics.getFontRenderContext(), "Alb").getVisualBounds().getHeight()
            );
            double lineHeight = this.editor.getLineHeight();
            double linePadding = (lineHeight - fontBaseline) / 2;
            graphics2D.setColor(JBColor.GRAY);
            // The graphics are already translated to the presentation's origin, so both x and y
            // are measured from the presentation's own top-left corner.
            graphics2D.drawString(inlayHintText, 0, (int) (fontBaseline + linePadding));
            if (this.editor instanceof EditorImpl) {
                final EditorImpl editorImpl = (EditorImpl) this.editor;
                // Effects are drawn only for an EditorImpl, which supplies the char height and
                // descent.
                PaintUtils.renderEffect(graphics2D, 0, fontBaseline,
                        metrics.stringWidth(inlayHintText), editorImpl
                                .getCharHeight(), editorImpl
                                .getDescent(), textAttributes, font);
            }
        }
    }
}
