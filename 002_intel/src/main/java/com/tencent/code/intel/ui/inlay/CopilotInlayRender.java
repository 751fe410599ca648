/*
 * Renders a list of text lines as a block inlay in an editor, one line per editor line, drawn in
 * gray over an optional background. The width comes from InlayService, measured on the same
 * tab-expanded lines that paint draws. The height is the editor line height times the line count.
 * Together these keep the reserved box the same size as what is painted. Painting works on a copy
 * of the Graphics clipped to the inlay region, and it draws nothing when the source text or the
 * line list is empty.
 */
package com.tencent.code.intel.ui.inlay;

import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.GraphicsUtil;
import com.tencent.code.intel.common.Indent;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.PaintUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopilotInlayRender implements EditorCustomElementRenderer {

    /**
     * Text passed to InlayService when measuring width; an empty or null value makes paint draw
     * nothing.
     */
    private final String source;
    /**
     * Lines to show; each one takes a full editor line of height.
     */
    private final List<String> solutions;

    /**
     * Number of Indent.Space copies that replace each Indent.Tab before measuring or drawing.
     */
    private final int tabSize;

    public CopilotInlayRender(String source, List<String> solutions, int tabSize) {
        this.source = source;
        this.solutions = solutions;
        this.tabSize = tabSize;
    }

    @Override
    public int calcWidthInPixels(@NotNull Inlay inlay) {
        return InlayService.getInstance().calculateWidth(inlay.getEditor(), this.source, solutions.stream().map(
                s -> s.replaceAll(Indent.Tab.toString(), Indent.Space.toString().repeat(tabSize)))
            .collect(
                Collectors.toList()));
    }

    @Override
    public int calcHeightInPixels(@NotNull Inlay inlay) {
        // Three lines with a line height of 18 reserve 54 pixels.
        return inlay.getEditor().getLineHeight() * solutions.size();
    }

    @Override
    public void paint(@NotNull Inlay inlay,
        @NotNull Graphics g,
        @NotNull Rectangle region,
        @NotNull TextAttributes textAttributes) {
        if (TextUtils.isEmpty(source)) {
            return;
        }

        if (CollectionUtils.isEmpty(solutions)) {
            return;
        }
        final Rectangle clipBounds = g.getClipBounds();
        var g2 = (Graphics2D)g.create();
        GraphicsUtil.setupAAPainting(g2);
        final var font =
            InlayService.getInstance().getFont(inlay.getEditor(), String.join(System.lineSeparator(), solutions));
        g2.setFont(font);
        final var fm = InlayService.getInstance().getFontMetrics(inlay.getEditor(), font);
        final var lineHeight = inlay.getEditor().getLineHeight();
        // Height of the visible glyphs of a sample string, rounded up, rather than the font's
        // ascent.
        final var fontHeight = Math.ceil(font.createGlyphVector(fm.getFontRenderContext(), "Alb").getVisualBounds().getHeight());
        var yPadding = (lineHeight - fontHeight) / 2;
        var x0 = region.getX();
        var y0 = region.getY() + fontHeight + yPadding;
        int y = 0;
        // Paints only inside the inlay region, narrowed further by any clip the caller already
        // set.
        g2.setClip(clipBounds == null || clipBounds.equals(region) ? region : region.createIntersection(clipBounds));
        for (var s : solutions) {
            s = s.replaceAll(Indent.Tab.toString(), Indent.Space.toString().repeat(tabSize));
            renderBackground(g2, textAttributes, x0, region.getY() + y, region.getWidth(), lineHeight);
            g2.setColor(JBColor.GRAY);
            g2.drawString(s, (float)x0, (float)(y0 + y));
            if (inlay.getEditor() instanceof EditorImpl) {
                PaintUtils.renderEffect(g2, x0, y0 + y, fm.stringWidth(s), ((EditorImpl)inlay.getEditor()).getCharHeight(),
                    ((EditorImpl)inlay.getEditor()).getDescent(), textAttributes, font);
            }
            y = (int)(y + lineHeight);
        }
        g2.dispose();
    }

    @Override
    public @Nullable @NonNls String getContextMenuGroupId(@NotNull Inlay inlay) {
        return "tencent.code.copilot.inlayMenu";
    }

    /**
     * Fills only when the attributes carry a background colour; otherwise the line keeps whatever
     * is beneath it.
     */
    private void renderBackground(Graphics2D g, TextAttributes attrs, double x, double y, double width, double height) {
        Color color = attrs.getBackgroundColor();
        if (color != null) {
            g.setColor(color);
            g.fillRoundRect((int)x, (int)y, (int)width, (int)height, 1, 1);
        }
    }
}
