/*
 * Draws multi-line ghost text as an editor inlay. Each string in the solutions list becomes one
 * line, with tabs expanded, painted over an optional background, optional highlight boxes for
 * ranges, and an optional leading logo. The editor first calls calcWidthInPixels and
 * calcHeightInPixels to reserve space, then paint lays the lines out top to bottom inside that
 * space. Instances are built through the nested builder, whose fields mirror the constructor
 * arguments. The renderer keeps the solutions list by reference and never modifies it.
 */
package com.tencent.code.intel.ui.inlay;

import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.GraphicsUtil;
import com.tencent.code.intel.bean.item.InlayColorItem;
import com.tencent.code.intel.common.Indent;
import com.tencent.code.intel.common.SdkIcons;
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

import javax.swing.Icon;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopilotInlayRender implements EditorCustomElementRenderer {

    private final String source;
    /**
     * One entry per painted line; its size fixes the inlay height and its order fixes the
     * top-to-bottom paint order.
     */
    private final List<String> solutions;

    /**
     * Count of times the space string is repeated to replace each tab, both when measuring and
     * when drawing.
     */
    private final int tabSize;

    private Color bgColor;
    private Color fgColor;

    /**
     * Extra horizontal shift in pixels added to the region's x in paint; only values above zero
     * take effect.
     */
    private int offsetX;

    /**
     * Highlight ranges per line, indexed in step with solutions; if the outer list is shorter than
     * solutions, the remaining lines get no highlights, and a null inner entry is skipped.
     */
    private List<List<InlayColorItem>> inlayColorItems;

    private final Icon logo;
    private boolean isShowLogo;

    /**
     * Number of nested one-pixel outlines drawn around each highlight range; zero or less draws
     * none.
     */
    private int borderWidth;

    private Color borderColor;

    /**
     * Package-private, so callers outside the package go through builder(); the logo is fixed here
     * and is not configurable.
     */
    CopilotInlayRender(String source, List<String> solutions, int tabSize,
                       Color bgColor, Color fgColor, int offsetX,
                       List<List<InlayColorItem>> inlayColorItems, boolean isShowLogo,
                       int borderWidth, Color borderColor) {
        this.logo = SdkIcons.COPILOT_ACTIVATE_10;

        this.source = source;
        this.solutions = solutions;
        this.tabSize = tabSize;
        this.bgColor = bgColor;
        this.fgColor = fgColor;
        this.offsetX = offsetX;
        this.inlayColorItems = inlayColorItems;
        this.isShowLogo = isShowLogo;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    public CopilotInlayRender(String source, List<String> solutions, int tabSize) {
        this(source, solutions, tabSize, null, null, 0, null, false, 0, null);
    }

    public static CopilotInlayRenderBuilder builder() {
        return new CopilotInlayRenderBuilder();
    }

    /**
     * Returns the stored list itself, so any change a caller makes shows up in later measuring and
     * painting.
     */
    public List<String> getSolutions() {
        return this.solutions;
    }

    @Override
    public int calcWidthInPixels(@NotNull Inlay inlay) {
        // Width comes from InlayService applied to the same tab-expanded lines that paint draws,
        // so the reserved width matches the painted text; paint itself still widens its region by
        // 2 px plus the logo width.
        return InlayService.getInstance().calculateWidth(
                inlay.getEditor(),
                source,
                solutions.stream().map(
                        s -> s.
                                replaceAll(Indent.Tab.toString(),
                                        Indent.Space.toString().repeat(
                                                tabSize
                                        )
                                )
                ).collect(Collectors.toList())
        );
    }

    @Override
    public int calcHeightInPixels(@NotNull Inlay inlay) {
        // One editor line per solution; for example, three solutions at a 17 px line height
        // reserve 51 px, and an empty list gives zero height.
        return inlay.getEditor().getLineHeight() * solutions.size();
    }

    @Override
    public void paint(@NotNull Inlay inlay, @NotNull Graphics g,
                      @NotNull Rectangle region, @NotNull TextAttributes textAttributes) {
        // Nothing is drawn when the source text is empty or there are no lines.
        if (TextUtils.isEmpty(source) || CollectionUtils.isEmpty(solutions)) {
            return;
        }
        double lineHeight = inlay.getEditor().getLineHeight();
        Rectangle clipBounds = g.getClipBounds();
        // With the logo shown, text starts after the icon plus a 2 px gap, and the icon is centred
        // vertically in the first line; for example, a 10 px icon in a 20 px line sits 5 px down.
        int iconXOffset = isShowLogo && logo != null ? (logo.getIconWidth() + 2) : 0;
        int iconYOffset = isShowLogo && logo != null ? ((int) lineHeight - logo.getIconHeight()) / 2 : 0;
        Rectangle newRegion = new Rectangle(region.x, region.y, region.width + 2 + iconXOffset, region.height);
        if (offsetX > 0) {
            newRegion.x = offsetX + newRegion.x;
        }

        // Painting uses a copy of the graphics so font, colour, clip and antialiasing changes
        // don't leak back to the editor; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        GraphicsUtil.setupAAPainting(g2);

        Font font = InlayService.getInstance().getFont(inlay.getEditor(), String.join(System.lineSeparator(), solutions));
        g2.setFont(font);

        FontMetrics metrics = InlayService.getInstance().getFontMetrics(inlay.getEditor(), font);
        // The visual height of a sample string stands in for the text height. Centring it in the
        // line gives the padding, and the first baseline sits at the region top plus that height
        // plus the padding. For a 20 px line and 13 px text, padding is 3.5 and the baseline is
        // 16.5 px down.
        double fontBaseline = Math.ceil(font.createGlyphVector(metrics.getFontRenderContext(), "Alb").getVisualBounds().getHeight());
        double linePadding = (lineHeight - fontBaseline) / 2;
        double offsetX = newRegion.getX() + iconXOffset;
        double offsetY = newRegion.getY() + fontBaseline + linePadding;
        int lineOffset = 0;

        // Clips to the widened region, intersected with any existing clip, so drawing stays within
        // what the caller allowed.
        g2.setClip(clipBounds != null && !clipBounds.equals(newRegion) ? newRegion.createIntersection(clipBounds) : newRegion);
        for (int i = 0; i < solutions.size(); i++) {
            String solution = solutions.get(i);
            // Tabs are expanded exactly as in calcWidthInPixels, so highlight positions and widths
            // refer to the expanded string.
            solution = solution
                    .replaceAll(Indent.Tab.toString(),
                            Indent.Space.toString().repeat(
                                    tabSize
                            )
                    );
            // Each line's background starts at the text x, after the logo, and falls back to the
            // attribute background; if both colours are null, nothing is filled.
            renderBackground(g2, bgColor == null ? textAttributes.getBackgroundColor() : bgColor,
                    offsetX, newRegion.getY() + lineOffset,
                    newRegion.getWidth(), lineHeight);
            if (CollectionUtils.isNotEmpty(inlayColorItems)) {
                if (inlayColorItems.size() > i) {
                    List<InlayColorItem> items = inlayColorItems.get(i);
                    if (items != null) {
                        for (InlayColorItem item : items) {
                            // Ranges that run past the end of the expanded line are skipped. A
                            // box's x is the pixel width of the text before the range, and its
                            // width is the pixel width of the range; for example, position 4 with
                            // length 3 on "foo bar" boxes "bar".
                            if (item.getTargetPosition() + item.getTargetLength() > solution.length()) {
                                continue;
                            }
                            String offsetString = solution.substring(0, Math.min(item.getTargetPosition(), solution.length()));
                            String inlayString = solution.substring(item.getTargetPosition(), item.getTargetPosition() + item.getTargetLength());
                            renderBackground(g2, item.getBgColor(),
                                    offsetX + metrics.stringWidth(offsetString), newRegion.getY() + lineOffset,
                                    metrics.stringWidth(inlayString), lineHeight);
                            renderBorder(g2,
                                    offsetX + metrics.stringWidth(offsetString), newRegion.getY() + lineOffset,
                                    metrics.stringWidth(inlayString), lineHeight);
                        }
                    }
                }
            }
            // Text is gray unless a foreground colour was given, and it is drawn after the
            // backgrounds and boxes so it stays on top.
            g2.setColor(fgColor == null ? JBColor.GRAY : fgColor);
            g2.drawString(solution, (float) offsetX, (float) (offsetY + lineOffset));
            // Attribute effects are drawn through PaintUtils only for an EditorImpl, which
            // supplies the char height and descent they need.
            if (inlay.getEditor() instanceof EditorImpl) {
                PaintUtils.renderEffect(g2, offsetX, offsetY + lineOffset, metrics.stringWidth(solution),
                        ((EditorImpl) inlay.getEditor()).getCharHeight(), ((EditorImpl) inlay.getEditor()).getDescent(),
                        textAttributes, font);
            }
            // Each following line moves down by the line height truncated to whole pixels.
            lineOffset += (int) lineHeight;
        }

        // The logo is drawn last, at the region's left edge before the text offset, beside the
        // first line only.
        if (isShowLogo && logo != null) {
            logo.paintIcon(null, g2, newRegion.x, newRegion.y + iconYOffset);
        }

        g2.dispose();
    }

    @Override
    public @Nullable @NonNls String getContextMenuGroupId(@NotNull Inlay inlay) {
        // Links this inlay's right-click menu to the action group with this id.
        return "tencent.code.copilot.inlayMenu";
    }

    /**
     * Collects constructor arguments in any order. Unset fields keep Java defaults, so an unset
     * source makes paint draw nothing, and an unset tabSize of zero turns each tab into an empty
     * string.
     */
    public static class CopilotInlayRenderBuilder {
        private String source;
        private List<String> solutions;
        private int tabSize;
        private Color bgColor;
        private Color fgColor;
        private int offsetX;
        private List<List<InlayColorItem>> inlayColorItems;

        private boolean isShowLogo;

        private int borderWidth;

        private Color borderColor;

        CopilotInlayRenderBuilder() {
        }

        public CopilotInlayRenderBuilder source(String source) {
            this.source = source;
            return this;
        }

        public CopilotInlayRenderBuilder solutions(List<String> solutions) {
            this.solutions = solutions;
            return this;
        }

        public CopilotInlayRenderBuilder tabSize(int tabSize) {
            this.tabSize = tabSize;
            return this;
        }

        public CopilotInlayRenderBuilder bgColor(Color bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public CopilotInlayRenderBuilder fgColor(Color fgColor) {
            this.fgColor = fgColor;
            return this;
        }

        public CopilotInlayRenderBuilder offsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public CopilotInlayRenderBuilder inlayColorItems(List<List<InlayColorItem>> inlayColorItems) {
            this.inlayColorItems = inlayColorItems;
            return this;
        }

        public CopilotInlayRenderBuilder isShowLogo(boolean isShowLogo) {
            this.isShowLogo = isShowLogo;
            return this;
        }

        public CopilotInlayRenderBuilder borderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public CopilotInlayRenderBuilder borderColor(Color borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        /**
         * Each call passes the current field values, so one builder can produce several renderers,
         * all sharing the same list instances.
         */
        public CopilotInlayRender build() {
            return new CopilotInlayRender(source, solutions, tabSize, bgColor, fgColor, offsetX,
                    inlayColorItems, isShowLogo, borderWidth, borderColor);
        }

        @Override
        public String toString() {
            return "CopilotInlayRender.CopilotInlayRenderBuilder(source=" + this.source +
                    ", solutions=" + this.solutions + ", tabSize=" + this.tabSize + ", bgColor=" + this.bgColor +
                    ", fgColor=" + this.fgColor + ", offsetX=" + this.offsetX + ", inlayColorItems=" + this.inlayColorItems +
                    ", isShowLogo=" + this.isShowLogo + ", borderWidth=" + this.borderWidth + ", borderColor=" + this.borderColor + ")";
        }
    }

    /**
     * A null colour means no fill; coordinates are truncated to int, and the corner radius of 1
     * leaves an almost plain rectangle.
     */
    private void renderBackground(Graphics2D g, Color color, double x, double y, double width, double height) {
        if (color == null) {
            return;
        }
        g.setColor(color);
        g.fillRoundRect((int) x, (int) y, (int) width, (int) height, 1, 1);
    }

    /**
     * Draws borderWidth outlines, each inset one more pixel on every side; a width of 2 on a 40 by
     * 20 box draws 40x20 at the origin, then 38x18 one pixel in.
     */
    private void renderBorder(Graphics2D g, double x, double y, double width, double height) {
        if (borderWidth <= 0 || borderColor == null) {
            return;
        }
        g.setColor(borderColor);
        for (int i = 0; i < borderWidth; i++) {
            g.drawRoundRect((int) x + i, (int) y + i, (int) width - 2 * i, (int) height - 2 * i, 1, 1);
        }
    }
}
