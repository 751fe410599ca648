// Stand-in for the host API (com.intellij.openapi.editor.impl.EditorImpl): an editor over a document, painted by one Swing component.
package com.intellij.openapi.editor.impl;

import com.intellij.codeInsight.hints.presentation.InlayPresentation;
import com.intellij.codeInsight.hints.presentation.PresentationRenderer;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.InlayModel;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseEventArea;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.editor.event.EditorMouseMotionListener;
import com.intellij.openapi.editor.event.SelectionEvent;
import com.intellij.openapi.editor.event.SelectionListener;
import com.intellij.openapi.editor.event.VisibleAreaEvent;
import com.intellij.openapi.editor.event.VisibleAreaListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditorImpl extends UserDataHolderBase implements EditorEx {
    private static final int GUTTER_WIDTH = 48;
    private final Document document;
    private final Project project;
    private final EditorKind kind;
    private boolean viewer;
    private boolean disposed;
    private boolean caretVisible = true;
    private final Disposable disposable = Disposer.newDisposable("editor");
    private EditorColorsScheme scheme = EditorColorsManager.getInstance().getGlobalScheme();
    private Color backgroundColor;
    private final Settings settings = new Settings();
    private final Carets caretModel = new Carets();
    private final Selection selectionModel = new Selection();
    private final Inlays inlayModel = new Inlays();
    private final Markup markupModel = new Markup();
    private final Scrolling scrollingModel = new Scrolling();
    private final List<EditorMouseListener> mouseListeners = new CopyOnWriteArrayList<>();
    private final List<EditorMouseMotionListener> mouseMotionListeners = new CopyOnWriteArrayList<>();
    private final Content content = new Content();
    private final Gutter gutter = new Gutter();
    private final JScrollPane scrollPane = new JScrollPane(content);
    private final DocumentListener documentListener = new DocumentListener() {
        @Override
        public void documentChanged(DocumentEvent event) {
            shiftOffsets(event);
        }
    };

    public EditorImpl(Document document, Project project, EditorKind kind) {
        this.document = document;
        this.project = project;
        this.kind = kind;
        this.viewer = !document.isWritable();
        document.addDocumentListener(documentListener);
        scrollPane.setRowHeaderView(gutter);
        scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new javax.swing.JPanel()); // the corner between the scroll bars, painted like them
        if (kind == EditorKind.MAIN_EDITOR) { // the file editor fills its area; an embedded one takes its height from its text
            scrollPane.setPreferredSize(new Dimension(800, 600));
        }
        scrollPane.getViewport().addChangeListener(e -> scrollingModel.fireVisibleAreaChanged());
        // Only the mouse is handled: keys typed into the content component do not change the text,
        // as they do in IntelliJ's editor.
        MouseAdapter mouse = new MouseAdapter() {
            private InlayPresentation hovered;
            private int dragAnchor;

            /** The presentation of the hint inlay under the point, with the point made relative to it. */
            private InlayPresentation presentationAt(Point point, Point translated) {
                for (InlayImpl<?> inlay : inlayModel.inlays) {
                    Rectangle bounds = inlay.getBounds();
                    if (inlay.renderer instanceof PresentationRenderer renderer && bounds != null && bounds.contains(point)) {
                        translated.setLocation(point.x - bounds.x, point.y - bounds.y);
                        return renderer.getPresentation();
                    }
                }
                return null;
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                Point translated = new Point();
                InlayPresentation presentation = presentationAt(e.getPoint(), translated);
                if (presentation != null) {
                    presentation.mouseClicked(e, translated);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (presentationAt(e.getPoint(), new Point()) != null || SwingUtilities.isRightMouseButton(e) && selectionModel.hasSelection()) {
                    return; // a right click keeps the selection for the popup menu
                }
                int offset = logicalPositionToOffset(xyToLogicalPosition(e.getPoint()));
                caretModel.removeSecondaryCarets();
                caretModel.moveToOffset(offset);
                selectionModel.removeSelection();
                dragAnchor = offset;
                content.requestFocusInWindow();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                int offset = logicalPositionToOffset(xyToLogicalPosition(e.getPoint()));
                caretModel.getPrimaryCaret().setSelection(Math.min(dragAnchor, offset), Math.max(dragAnchor, offset));
                caretModel.moveToOffset(offset);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Editor mouse listeners get only exits and moves over the text area in this stub;
                // IntelliJ also passes them presses, clicks and releases, and events over the
                // gutter with the area they fell in.
                EditorMouseEvent event = new EditorMouseEvent(EditorImpl.this, e, EditorMouseEventArea.EDITING_AREA);
                mouseListeners.forEach(l -> l.mouseExited(event));
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                Point translated = new Point();
                InlayPresentation presentation = presentationAt(e.getPoint(), translated);
                if (hovered != null && hovered != presentation) {
                    hovered.mouseExited();
                }
                if (presentation != null) {
                    presentation.mouseMoved(e, translated);
                }
                if (presentation != null || hovered != null) {
                    // a hint may look different, and have another size, under the mouse
                    inlayVersion++;
                    content.revalidate();
                    content.repaint();
                }
                hovered = presentation;
                EditorMouseEvent event = new EditorMouseEvent(EditorImpl.this, e, EditorMouseEventArea.EDITING_AREA);
                mouseMotionListeners.forEach(l -> l.mouseMoved(event));
            }
        };
        content.addMouseListener(mouse);
        content.addMouseMotionListener(mouse);
    }

    /** Disposes the editor's inlays and stops listening to the document; called when the editor is released. */
    public void release() {
        if (disposed) {
            return;
        }
        disposed = true;
        document.removeDocumentListener(documentListener);
        new ArrayList<>(inlayModel.inlays).forEach(Disposer::dispose);
        markupModel.removeAllHighlighters();
        Disposer.dispose(disposable);
    }

    /** The parent of what lives as long as this editor; disposed when the editor is released. */
    public Disposable getDisposable() {
        return disposable;
    }

    public VirtualFile getVirtualFile() {
        return FileDocumentManager.getInstance().getFile(document);
    }

    public int getCharHeight() {
        return metrics().getAscent() - metrics().getDescent();
    }

    public int getDescent() {
        return metrics().getDescent();
    }

    private FontMetrics metrics() {
        return content.getFontMetrics(scheme.getFont(EditorFontType.PLAIN));
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public CaretModel getCaretModel() {
        return caretModel;
    }

    @Override
    public SelectionModel getSelectionModel() {
        return selectionModel;
    }

    @Override
    public ScrollingModel getScrollingModel() {
        return scrollingModel;
    }

    @Override
    public MarkupModel getMarkupModel() {
        return markupModel;
    }

    @Override
    public InlayModel getInlayModel() {
        return inlayModel;
    }

    @Override
    public EditorSettings getSettings() {
        return settings;
    }

    @Override
    public EditorColorsScheme getColorsScheme() {
        return scheme;
    }

    @Override
    public void setColorsScheme(EditorColorsScheme scheme) {
        this.scheme = scheme;
        content.repaint();
    }

    @Override
    public EditorKind getEditorKind() {
        return kind;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public boolean isViewer() {
        return viewer;
    }

    @Override
    public void setViewer(boolean isViewer) {
        this.viewer = isViewer;
    }

    @Override
    public boolean isOneLineMode() {
        // Always false in this stub; IntelliJ's editor reports the one-line mode it was given.
        return false;
    }

    @Override
    public boolean isEmbeddedIntoDialogWrapper() {
        // Always false here; IntelliJ's editor returns what setEmbeddedIntoDialogWrapper set.
        return false;
    }

    @Override
    public void setCaretEnabled(boolean enabled) {
        caretVisible = enabled;
        content.repaint();
    }

    @Override
    public void setCaretVisible(boolean visible) {
        caretVisible = visible;
        content.repaint();
    }

    @Override
    public void setBackgroundColor(Color color) {
        backgroundColor = color;
        content.repaint();
    }

    @Override
    public void setBorder(Border border) {
        scrollPane.setBorder(border);
    }

    @Override
    public void setHorizontalScrollbarVisible(boolean visible) {
        scrollPane.setHorizontalScrollBarPolicy(visible ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
                : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    @Override
    public void setVerticalScrollbarVisible(boolean visible) {
        scrollPane.setVerticalScrollBarPolicy(visible ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
                : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    }

    @Override
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    @Override
    public JComponent getComponent() {
        return scrollPane;
    }

    @Override
    public JComponent getContentComponent() {
        return content;
    }

    @Override
    public int getLineHeight() {
        return metrics().getHeight();
    }

    // ---- layout: lines stacked top-down, block inlays between them, inline inlays inside them ----

    private int tabSize() {
        return settings.getTabSize(project);
    }

    private int lineCount() {
        return Math.max(1, document.getLineCount());
    }

    /** The heights of the block inlays above and below each line, and the top of each line's text; built again when stale. */
    private int[][] layout;
    private long layoutStamp = -1;
    private int layoutVersion = -1;
    private int layoutLineHeight = -1;
    private int inlayVersion;

    private int[][] layout() {
        if (layout == null || layoutStamp != document.getModificationStamp() || layoutVersion != inlayVersion
                || layoutLineHeight != getLineHeight()) {
            int count = lineCount();
            int[] above = new int[count];
            int[] below = new int[count];
            int[] tops = new int[count];
            for (InlayImpl<?> inlay : inlayModel.inlays) {
                if (inlay.isBlock()) {
                    int line = document.getLineNumber(Math.min(inlay.offset, document.getTextLength()));
                    (inlay.showAbove ? above : below)[line] += inlay.getHeight();
                }
            }
            int y = 0;
            for (int l = 0; l < count; l++) {
                tops[l] = y + above[l];
                y = tops[l] + getLineHeight() + below[l];
            }
            layout = new int[][]{above, below, tops};
            layoutStamp = document.getModificationStamp();
            layoutVersion = inlayVersion;
            layoutLineHeight = getLineHeight();
        }
        return layout;
    }

    private int blockHeight(int line, boolean above) {
        return layout()[above ? 0 : 1][line];
    }

    /** The y of the top of the text of a line. */
    private int lineY(int line) {
        return layout()[2][line];
    }

    private int lineAtY(int y) {
        int[][] layout = layout();
        int line = 0;
        while (line + 1 < layout[2].length && layout[2][line + 1] - layout[0][line + 1] <= y) {
            line++;
        }
        return line;
    }

    private int charWidth(char c, int x) {
        if (c == '\t') {
            int tab = metrics().charWidth(' ') * tabSize();
            return tab - x % Math.max(1, tab);
        }
        return metrics().charWidth(c);
    }

    private int inlineWidthAt(int offset) {
        int width = 0;
        for (InlayImpl<?> inlay : inlayModel.inlays) {
            if (inlay.placement == Inlay.Placement.INLINE && inlay.offset == offset) {
                width += inlay.getWidth();
            }
        }
        return width;
    }

    /** The x of the caret position at an offset: text and inline inlays before it. */
    private int xAt(int offset) {
        int line = document.getLineNumber(offset);
        int start = document.getLineStartOffset(line);
        String text = document.getText();
        int x = 0;
        for (int i = start; i < offset; i++) {
            x += inlineWidthAt(i);
            x += charWidth(text.charAt(i), x);
        }
        return x;
    }

    @Override
    public LogicalPosition offsetToLogicalPosition(int offset) {
        offset = Math.max(0, Math.min(offset, document.getTextLength()));
        int line = document.getLineNumber(offset);
        String text = document.getText();
        int column = 0;
        for (int i = document.getLineStartOffset(line); i < offset; i++) {
            column = text.charAt(i) == '\t' ? (column / tabSize() + 1) * tabSize() : column + 1;
        }
        return new LogicalPosition(line, column);
    }

    @Override
    public int logicalPositionToOffset(LogicalPosition position) {
        if (position.line >= lineCount()) {
            return document.getTextLength();
        }
        int offset = document.getLineStartOffset(position.line);
        int end = document.getLineEndOffset(position.line);
        String text = document.getText();
        int column = 0;
        while (offset < end && column < position.column) {
            column = text.charAt(offset) == '\t' ? (column / tabSize() + 1) * tabSize() : column + 1;
            offset++;
        }
        return offset;
    }

    @Override
    public VisualPosition offsetToVisualPosition(int offset) {
        LogicalPosition position = offsetToLogicalPosition(offset);
        // Visual and logical positions are the same here because nothing folds or wraps; in
        // IntelliJ they part under folded regions and soft wraps.
        return new VisualPosition(position.line, position.column);
    }

    @Override
    public LogicalPosition visualToLogicalPosition(VisualPosition position) {
        return new LogicalPosition(position.line, position.column);
    }

    @Override
    public Point logicalPositionToXY(LogicalPosition position) {
        return offsetToXY(logicalPositionToOffset(position));
    }

    @Override
    public Point visualPositionToXY(VisualPosition position) {
        return logicalPositionToXY(visualToLogicalPosition(position));
    }

    @Override
    public Point offsetToXY(int offset) {
        offset = Math.max(0, Math.min(offset, document.getTextLength()));
        return new Point(xAt(offset), lineY(document.getLineNumber(offset)));
    }

    @Override
    public LogicalPosition xyToLogicalPosition(Point point) {
        int line = lineAtY(point.y);
        int start = document.getLineStartOffset(Math.min(line, lineCount() - 1));
        int end = document.getLineEndOffset(Math.min(line, lineCount() - 1));
        String text = document.getText();
        int x = 0;
        int offset = start;
        while (offset < end) {
            int w = inlineWidthAt(offset) + charWidth(text.charAt(offset), x);
            if (x + w / 2 > point.x) {
                break;
            }
            x += w;
            offset++;
        }
        return offsetToLogicalPosition(offset);
    }

    @Override
    public VisualPosition xyToVisualPosition(Point2D point) {
        LogicalPosition position = xyToLogicalPosition(new Point((int) point.getX(), (int) point.getY()));
        return new VisualPosition(position.line, position.column);
    }

    @Override
    public void addEditorMouseListener(EditorMouseListener listener) {
        mouseListeners.add(listener);
    }

    @Override
    public void removeEditorMouseListener(EditorMouseListener listener) {
        mouseListeners.remove(listener);
    }

    @Override
    public void addEditorMouseMotionListener(EditorMouseMotionListener listener) {
        mouseMotionListeners.add(listener);
    }

    @Override
    public void removeEditorMouseMotionListener(EditorMouseMotionListener listener) {
        mouseMotionListeners.remove(listener);
    }

    /** Moves carets, selections, inlays and highlighters with the text that was changed. */
    private void shiftOffsets(DocumentEvent event) {
        for (CaretImpl caret : caretModel.carets) {
            caret.offset = shift(caret.offset, event, true);
            boolean hadSelection = caret.selectionStart != caret.selectionEnd;
            caret.selectionStart = shift(caret.selectionStart, event, false);
            caret.selectionEnd = hadSelection ? shift(caret.selectionEnd, event, true) : caret.selectionStart;
        }
        for (InlayImpl<?> inlay : inlayModel.inlays) {
            inlay.offset = shift(inlay.offset, event, !inlay.relatesToPrecedingText);
        }
        for (Highlighter highlighter : markupModel.highlighters) {
            highlighter.start = shift(highlighter.start, event, false);
            // Text inserted right at a highlighter's end joins it here, while IntelliJ's
            // highlighters are not greedy at either end unless set so.
            highlighter.end = shift(highlighter.end, event, true);
        }
        inlayVersion++;
        content.revalidate();
        content.repaint();
        gutter.repaint();
    }

    private static int shift(int offset, DocumentEvent event, boolean greedyAtChange) {
        int start = event.getOffset();
        if (offset < start) {
            return offset;
        }
        if (offset == start && event.getOldLength() == 0) {
            return greedyAtChange ? offset + event.getNewLength() : offset;
        }
        if (offset >= start + event.getOldLength()) {
            return offset + event.getNewLength() - event.getOldLength();
        }
        return start;
    }

    // ---- painting ----

    private class Content extends JComponent implements Scrollable {
        Content() {
            setLayout(null);
            setFocusable(true);
            setFont(scheme.getFont(EditorFontType.PLAIN));
        }

        private Dimension size;
        private int[][] sizeLayout;

        /** The widest line and all lines with their block inlays; measured again when the layout changed. */
        @Override
        public Dimension getPreferredSize() {
            int[][] current = EditorImpl.this.layout();
            if (size == null || sizeLayout != current) {
                int width = 0;
                int lines = lineCount();
                for (int l = 0; l < lines; l++) {
                    width = Math.max(width, xAt(document.getLineEndOffset(l)) + (kind == EditorKind.MAIN_EDITOR ? 200 : 0));
                }
                size = new Dimension(width, lineY(lines - 1) + getLineHeight() + blockHeight(lines - 1, false));
                sizeLayout = current;
            }
            return new Dimension(size);
        }

        /** As tall as the text; the width is the container's, long lines scroll. */
        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return new Dimension(0, getPreferredSize().height);
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return getLineHeight();
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
        }

        /** The text area fills the viewport when the text is smaller than it. */
        @Override
        public boolean getScrollableTracksViewportWidth() {
            return getParent() != null && getParent().getWidth() > getPreferredSize().width;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return getParent() != null && getParent().getHeight() > getPreferredSize().height;
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics;
            // All text is drawn in the plain font, so bold and italic attributes have no effect
            // here, unlike IntelliJ.
            g.setFont(scheme.getFont(EditorFontType.PLAIN));
            g.setColor(backgroundColor != null ? backgroundColor : scheme.getDefaultBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            int lineHeight = getLineHeight();
            for (Highlighter h : markupModel.highlighters) {
                Color bg = h.attributes == null ? null : h.attributes.getBackgroundColor();
                if (bg == null) {
                    continue;
                }
                g.setColor(bg);
                for (int l = document.getLineNumber(h.start); l <= document.getLineNumber(h.end); l++) {
                    boolean whole = h.area == HighlighterTargetArea.LINES_IN_RANGE;
                    int x0 = whole || l != document.getLineNumber(h.start) ? 0 : xAt(h.start);
                    int x1 = whole || l != document.getLineNumber(h.end) ? getWidth() : xAt(h.end);
                    g.fillRect(x0, lineY(l), Math.max(0, x1 - x0), lineHeight);
                }
            }
            for (Caret caret : caretModel.getAllCarets()) {
                if (caret.hasSelection()) {
                    // The selection color is fixed in this stub; IntelliJ takes it from the
                    // scheme's selection background.
                    g.setColor(new Color(0xA6D2FF));
                    for (int l = document.getLineNumber(caret.getSelectionStart()); l <= document.getLineNumber(caret.getSelectionEnd()); l++) {
                        int x0 = l == document.getLineNumber(caret.getSelectionStart()) ? xAt(caret.getSelectionStart()) : 0;
                        int x1 = l == document.getLineNumber(caret.getSelectionEnd()) ? xAt(caret.getSelectionEnd()) : getWidth();
                        g.fillRect(x0, lineY(l), Math.max(0, x1 - x0), lineHeight);
                    }
                }
            }
            String text = document.getText();
            int ascent = metrics().getAscent();
            for (int l = 0; l < lineCount(); l++) {
                int y = lineY(l);
                int x = 0;
                for (int i = document.getLineStartOffset(l); i < document.getLineEndOffset(l); i++) {
                    x += inlineWidthAt(i);
                    char c = text.charAt(i);
                    g.setColor(foregroundAt(i));
                    if (c != '\t') {
                        g.drawString(String.valueOf(c), x, y + ascent);
                    }
                    x += charWidth(c, x);
                }
            }
            for (Highlighter h : markupModel.highlighters) {
                // Every effect type is drawn as one thin underline here; IntelliJ draws each its
                // own way, such as waves, boxes or strikeouts.
                if (h.attributes != null && h.attributes.getEffectType() != null && h.start < h.end) {
                    g.setColor(h.attributes.getEffectColor() != null ? h.attributes.getEffectColor() : scheme.getDefaultForeground());
                    for (int l = document.getLineNumber(h.start); l <= document.getLineNumber(h.end); l++) {
                        int x0 = l == document.getLineNumber(h.start) ? xAt(h.start) : 0;
                        int x1 = l == document.getLineNumber(h.end) ? xAt(h.end) : xAt(document.getLineEndOffset(l));
                        g.drawLine(x0, lineY(l) + lineHeight - 1, x1, lineY(l) + lineHeight - 1);
                    }
                }
            }
            for (InlayImpl<?> inlay : new ArrayList<>(inlayModel.inlays)) {
                Rectangle bounds = inlay.getBounds();
                if (bounds != null) {
                    inlay.renderer.paint(inlay, (Graphics2D) g.create(), (java.awt.geom.Rectangle2D) bounds, new TextAttributes());
                }
            }
            if (caretVisible && !viewer) {
                // The caret is painted in the default foreground; IntelliJ paints it in the
                // scheme's caret color.
                g.setColor(scheme.getDefaultForeground());
                for (Caret caret : caretModel.getAllCarets()) {
                    Point p = offsetToXY(caret.getOffset());
                    g.fillRect(p.x, p.y, 2, lineHeight);
                }
            }
        }

        private Color foregroundAt(int offset) {
            for (Highlighter h : markupModel.highlighters) {
                // Highlighters are sorted by rising layer, so the lowest layer sets the text color
                // here, where in IntelliJ the highest layer is on top.
                if (h.attributes != null && h.attributes.getForegroundColor() != null && h.start <= offset && offset < h.end) {
                    return h.attributes.getForegroundColor();
                }
            }
            return scheme.getDefaultForeground();
        }
    }

    /** Line numbers and gutter icons; a click on an icon runs its click action. */
    private class Gutter extends JComponent {
        Gutter() {
            setToolTipText("");
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    GutterIconRenderer renderer = rendererAt(e.getY());
                    AnAction action = renderer == null ? null : renderer.getClickAction();
                    if (action != null) {
                        // The action gets only the editor and the project from this context;
                        // IntelliJ's gutter gives it the editor's full data context.
                        DataContext context = dataId -> "editor".equals(dataId) ? EditorImpl.this : "project".equals(dataId) ? project : null;
                        action.actionPerformed(AnActionEvent.createFromAnAction(action, e, "ICON_NAVIGATION", context));
                    }
                }
            });
        }

        @Override
        public Dimension getPreferredSize() {
            // The gutter is a fixed 48 pixels wide however many digits the line numbers have;
            // IntelliJ's widens with them and with its icons.
            return new Dimension(isVisible() ? GUTTER_WIDTH : 0, content.getPreferredSize().height);
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setFont(scheme.getFont(EditorFontType.PLAIN));
            // Line numbers are always gray here; IntelliJ takes their color from the scheme.
            g.setColor(Color.GRAY);
            for (int l = 0; l < lineCount(); l++) {
                if (settings.lineNumbersShown) {
                    g.drawString(String.valueOf(l + 1), 2, lineY(l) + metrics().getAscent());
                }
            }
            for (Highlighter h : markupModel.highlighters) {
                Icon icon = h.gutterIconRenderer == null ? null : h.gutterIconRenderer.getIcon();
                if (icon != null) {
                    // Icons on the same line are all painted at one spot here; IntelliJ sets them
                    // side by side.
                    icon.paintIcon(this, g, GUTTER_WIDTH - icon.getIconWidth() - 2, lineY(document.getLineNumber(h.start)));
                }
            }
        }

        @Override
        public String getToolTipText(MouseEvent event) {
            GutterIconRenderer renderer = rendererAt(event.getY());
            return renderer == null ? null : renderer.getTooltipText();
        }

        GutterIconRenderer rendererAt(int y) {
            int line = lineAtY(y);
            for (Highlighter h : markupModel.highlighters) {
                // Only the first icon on a line, in layer order, answers clicks and tooltips here,
                // unlike IntelliJ, where each icon answers for itself.
                if (h.gutterIconRenderer != null && document.getLineNumber(h.start) == line) {
                    return h.gutterIconRenderer;
                }
            }
            return null;
        }
    }

    // ---- models ----

    private class Settings implements EditorSettings {
        private boolean lineNumbersShown = true;

        @Override
        public int getTabSize(Project project) {
            // The tab size is fixed at 4 whatever the project; IntelliJ reads it from the code
            // style of the file.
            return 4;
        }

        @Override
        public boolean isUseTabCharacter(Project project) {
            // Always false here; IntelliJ reads this from the code style as well.
            return false;
        }

        @Override
        public boolean isLineNumbersShown() {
            return lineNumbersShown;
        }

        @Override
        public void setLineNumbersShown(boolean shown) {
            lineNumbersShown = shown;
            gutter.repaint();
        }

        @Override
        public void setLineMarkerAreaShown(boolean shown) {
            gutter.setVisible(shown || lineNumbersShown);
        }

        @Override
        public void setAutoCodeFoldingEnabled(boolean enabled) {
            // this editor does not fold
        }

        @Override
        public void setUseSoftWraps(boolean use) {
            // this editor does not wrap lines
        }

        @Override
        public void setAnimatedScrolling(boolean animated) {
            // scrolling is never animated here
        }

        @Override
        public void setBlinkCaret(boolean blink) {
            // the caret is painted steadily
        }

        @Override
        public void setRightMarginShown(boolean shown) {
            // no right margin is painted
        }

        @Override
        public void setShowIntentionBulb(boolean show) {
            // no intention bulb is painted
        }
    }

    private class CaretImpl implements Caret {
        private int offset;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public EditorImpl getEditor() {
            return EditorImpl.this;
        }

        @Override
        public int getOffset() {
            return Math.min(offset, document.getTextLength());
        }

        @Override
        public void moveToOffset(int newOffset) {
            newOffset = Math.max(0, Math.min(newOffset, document.getTextLength()));
            LogicalPosition old = getLogicalPosition();
            offset = newOffset;
            LogicalPosition now = getLogicalPosition();
            content.repaint();
            if (!old.equals(now)) {
                CaretEvent event = new CaretEvent(this, old, now);
                caretModel.listeners.forEach(l -> l.caretPositionChanged(event));
            }
        }

        @Override
        public LogicalPosition getLogicalPosition() {
            return offsetToLogicalPosition(getOffset());
        }

        @Override
        public VisualPosition getVisualPosition() {
            return offsetToVisualPosition(getOffset());
        }

        @Override
        public int getSelectionStart() {
            return hasSelection() ? Math.min(selectionStart, document.getTextLength()) : getOffset();
        }

        @Override
        public int getSelectionEnd() {
            return hasSelection() ? Math.min(selectionEnd, document.getTextLength()) : getOffset();
        }

        @Override
        public boolean hasSelection() {
            return selectionStart != selectionEnd;
        }

        @Override
        public void setSelection(int startOffset, int endOffset) {
            TextRange old = new TextRange(getSelectionStart(), getSelectionEnd());
            selectionStart = Math.max(0, Math.min(startOffset, endOffset));
            selectionEnd = Math.min(document.getTextLength(), Math.max(startOffset, endOffset));
            content.repaint();
            TextRange now = new TextRange(getSelectionStart(), getSelectionEnd());
            if (!old.equals(now)) {
                SelectionEvent event = new SelectionEvent(EditorImpl.this, old, now);
                selectionModel.listeners.forEach(l -> l.selectionChanged(event));
            }
        }

        @Override
        public void removeSelection() {
            setSelection(getOffset(), getOffset());
        }

        @Override
        public String getSelectedText() {
            return hasSelection() ? document.getText().substring(getSelectionStart(), getSelectionEnd()) : null;
        }
    }

    private class Carets implements CaretModel {
        private final List<CaretImpl> carets = new CopyOnWriteArrayList<>(List.of(new CaretImpl()));
        private final List<CaretListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public Caret getPrimaryCaret() {
            return carets.get(carets.size() - 1);
        }

        @Override
        public Caret getCurrentCaret() {
            // Always the primary caret here; IntelliJ returns the caret being processed inside
            // runForEachCaret and the primary one only outside it.
            return getPrimaryCaret();
        }

        @Override
        public List<Caret> getAllCarets() {
            List<Caret> all = new ArrayList<>(carets);
            all.sort(Comparator.comparingInt(Caret::getOffset));
            return all;
        }

        @Override
        public int getCaretCount() {
            return carets.size();
        }

        @Override
        public boolean supportsMultipleCarets() {
            return true;
        }

        @Override
        public Caret addCaret(VisualPosition position) {
            int offset = logicalPositionToOffset(visualToLogicalPosition(position));
            for (CaretImpl caret : carets) {
                if (caret.getOffset() == offset) {
                    return null;
                }
            }
            CaretImpl caret = new CaretImpl();
            caret.offset = offset;
            caret.selectionStart = caret.selectionEnd = offset;
            carets.add(caret);
            content.repaint();
            return caret;
        }

        @Override
        public void removeSecondaryCarets() {
            carets.retainAll(List.of(getPrimaryCaret()));
            content.repaint();
        }

        @Override
        public void moveToLogicalPosition(LogicalPosition position) {
            moveToOffset(logicalPositionToOffset(position));
        }

        @Override
        public void addCaretListener(CaretListener listener) {
            listeners.add(listener);
        }

        @Override
        public void addCaretListener(CaretListener listener, Disposable parentDisposable) {
            listeners.add(listener);
            Disposer.register(parentDisposable, () -> listeners.remove(listener));
        }

        @Override
        public void removeCaretListener(CaretListener listener) {
            listeners.remove(listener);
        }
    }

    private class Selection implements SelectionModel {
        private final List<SelectionListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public EditorImpl getEditor() {
            return EditorImpl.this;
        }

        @Override
        public void addSelectionListener(SelectionListener listener) {
            listeners.add(listener);
        }

        @Override
        public void addSelectionListener(SelectionListener listener, Disposable parentDisposable) {
            listeners.add(listener);
            Disposer.register(parentDisposable, () -> listeners.remove(listener));
        }

        @Override
        public void removeSelectionListener(SelectionListener listener) {
            listeners.remove(listener);
        }
    }

    private class Scrolling implements ScrollingModel {
        private final List<VisibleAreaListener> listeners = new CopyOnWriteArrayList<>();
        private Rectangle lastArea = new Rectangle();

        @Override
        public Rectangle getVisibleArea() {
            Rectangle view = scrollPane.getViewport().getViewRect();
            if (view.width == 0 && view.height == 0) {
                Dimension size = scrollPane.getPreferredSize();
                return new Rectangle(view.x, view.y, size.width - GUTTER_WIDTH, size.height);
            }
            return view;
        }

        @Override
        public void scrollTo(LogicalPosition position, ScrollType scrollType) {
            Point p = logicalPositionToXY(position);
            Rectangle visible = getVisibleArea();
            int y = switch (scrollType) {
                case CENTER -> p.y - visible.height / 2;
                case CENTER_UP -> p.y - visible.height / 3;
                // Other types, such as CENTER_DOWN and RELATIVE, act like MAKE_VISIBLE here and x
                // never changes; IntelliJ handles each type on its own and also scrolls sideways
                // to the position.
                default -> p.y < visible.y ? p.y : p.y + getLineHeight() > visible.y + visible.height
                        ? p.y + getLineHeight() - visible.height : visible.y;
            };
            int maxY = Math.max(0, content.getPreferredSize().height - visible.height);
            scrollPane.getViewport().setViewPosition(new Point(visible.x, Math.max(0, Math.min(y, maxY))));
            fireVisibleAreaChanged();
        }

        @Override
        public void scrollToCaret(ScrollType scrollType) {
            scrollTo(caretModel.getLogicalPosition(), scrollType);
        }

        void fireVisibleAreaChanged() {
            Rectangle area = getVisibleArea();
            if (!area.equals(lastArea)) {
                VisibleAreaEvent event = new VisibleAreaEvent(EditorImpl.this, lastArea, area);
                lastArea = area;
                listeners.forEach(l -> l.visibleAreaChanged(event));
            }
        }

        @Override
        public void addVisibleAreaListener(VisibleAreaListener listener) {
            listeners.add(listener);
        }

        @Override
        public void addVisibleAreaListener(VisibleAreaListener listener, Disposable parentDisposable) {
            listeners.add(listener);
            Disposer.register(parentDisposable, () -> listeners.remove(listener));
        }

        @Override
        public void removeVisibleAreaListener(VisibleAreaListener listener) {
            listeners.remove(listener);
        }
    }

    private class InlayImpl<T extends EditorCustomElementRenderer> implements Inlay<T> {
        private final T renderer;
        private final Placement placement;
        private final boolean relatesToPrecedingText;
        private final boolean showAbove;
        private final int priority;
        private int offset;
        private boolean valid = true;

        InlayImpl(int offset, Placement placement, boolean relatesToPrecedingText, boolean showAbove, int priority, T renderer) {
            this.offset = Math.max(0, Math.min(offset, document.getTextLength()));
            this.placement = placement;
            this.relatesToPrecedingText = relatesToPrecedingText;
            this.showAbove = showAbove;
            this.priority = priority;
            this.renderer = renderer;
        }

        boolean isBlock() {
            return placement == Placement.ABOVE_LINE || placement == Placement.BELOW_LINE;
        }

        int getWidth() {
            // A width below 1 is raised to 1 here; IntelliJ's inline inlays throw when the
            // renderer gives a width that is not positive.
            return Math.max(1, renderer.calcWidthInPixels(this));
        }

        int getHeight() {
            return renderer.calcHeightInPixels(this);
        }

        @Override
        public EditorImpl getEditor() {
            return EditorImpl.this;
        }

        @Override
        public T getRenderer() {
            return renderer;
        }

        @Override
        public int getOffset() {
            return offset;
        }

        @Override
        public Placement getPlacement() {
            return placement;
        }

        @Override
        public boolean isValid() {
            return valid && !disposed;
        }

        @Override
        public Rectangle getBounds() {
            if (!isValid()) {
                return null;
            }
            int line = document.getLineNumber(offset);
            switch (placement) {
                case INLINE:
                    return new Rectangle(xAt(offset), lineY(line), getWidth(), getLineHeight());
                case AFTER_LINE_END:
                    int x = xAt(document.getLineEndOffset(line)) + metrics().charWidth(' ');
                    for (InlayImpl<?> other : inlayModel.inlays) {
                        if (other == this) {
                            break;
                        }
                        if (other.placement == Placement.AFTER_LINE_END && document.getLineNumber(other.offset) == line) {
                            x += other.getWidth();
                        }
                    }
                    return new Rectangle(x, lineY(line), getWidth(), getLineHeight());
                default:
                    int y = showAbove ? lineY(line) - blockHeight(line, true) : lineY(line) + getLineHeight();
                    for (InlayImpl<?> other : inlayModel.sortedBlocks()) {
                        if (other == this) {
                            break;
                        }
                        if (other.showAbove == showAbove && document.getLineNumber(other.offset) == line) {
                            y += other.getHeight();
                        }
                    }
                    return new Rectangle(0, y, getWidth(), getHeight());
            }
        }

        @Override
        public void update() {
            inlayVersion++;
            content.revalidate();
            content.repaint();
            gutter.revalidate();
        }

        @Override
        public void dispose() {
            if (valid) {
                valid = false;
                inlayModel.inlays.remove(this);
                update();
            }
        }
    }

    private class Inlays implements InlayModel {
        private final List<InlayImpl<?>> inlays = new CopyOnWriteArrayList<>();

        private <T extends EditorCustomElementRenderer> Inlay<T> add(InlayImpl<T> inlay) {
            if (disposed) {
                return null;
            }
            inlays.add(inlay);
            inlay.update();
            return inlay;
        }

        List<InlayImpl<?>> sortedBlocks() {
            List<InlayImpl<?>> blocks = new ArrayList<>();
            for (InlayImpl<?> inlay : inlays) {
                if (inlay.isBlock()) {
                    blocks.add(inlay);
                }
            }
            blocks.sort(Comparator.comparingInt((InlayImpl<?> i) -> -i.priority));
            return blocks;
        }

        @Override
        public <T extends EditorCustomElementRenderer> Inlay<T> addInlineElement(int offset, boolean relatesToPrecedingText, T renderer) {
            return add(new InlayImpl<>(offset, Inlay.Placement.INLINE, relatesToPrecedingText, false, 0, renderer));
        }

        @Override
        public <T extends EditorCustomElementRenderer> Inlay<T> addBlockElement(int offset, boolean relatesToPrecedingText, boolean showAbove, int priority, T renderer) {
            Inlay.Placement placement = showAbove ? Inlay.Placement.ABOVE_LINE : Inlay.Placement.BELOW_LINE;
            return add(new InlayImpl<>(offset, placement, relatesToPrecedingText, showAbove, priority, renderer));
        }

        @Override
        public <T extends EditorCustomElementRenderer> Inlay<T> addAfterLineEndElement(int offset, boolean relatesToPrecedingText, T renderer) {
            return add(new InlayImpl<>(offset, Inlay.Placement.AFTER_LINE_END, relatesToPrecedingText, false, 0, renderer));
        }

        private List<Inlay<?>> inRange(int startOffset, int endOffset, Inlay.Placement... placements) {
            List<Inlay<?>> result = new ArrayList<>();
            for (InlayImpl<?> inlay : inlays) {
                if (List.of(placements).contains(inlay.placement) && inlay.offset >= startOffset && inlay.offset <= endOffset) {
                    result.add(inlay);
                }
            }
            result.sort(Comparator.comparingInt(Inlay::getOffset));
            return result;
        }

        @Override
        public List<Inlay<?>> getInlineElementsInRange(int startOffset, int endOffset) {
            return inRange(startOffset, endOffset, Inlay.Placement.INLINE);
        }

        @Override
        public List<Inlay<?>> getBlockElementsInRange(int startOffset, int endOffset) {
            return inRange(startOffset, endOffset, Inlay.Placement.ABOVE_LINE, Inlay.Placement.BELOW_LINE);
        }

        @Override
        public List<Inlay<?>> getAfterLineEndElementsInRange(int startOffset, int endOffset) {
            return inRange(startOffset, endOffset, Inlay.Placement.AFTER_LINE_END);
        }
    }

    private class Highlighter implements RangeHighlighter {
        private int start;
        private int end;
        private final int layer;
        private final TextAttributes attributes;
        private final HighlighterTargetArea area;
        private GutterIconRenderer gutterIconRenderer;
        private boolean valid = true;

        Highlighter(int start, int end, int layer, TextAttributes attributes, HighlighterTargetArea area) {
            this.start = Math.max(0, Math.min(start, document.getTextLength()));
            // Offsets outside the document are clamped and an end before the start is raised to
            // it; IntelliJ rejects such ranges with an exception.
            this.end = Math.max(this.start, Math.min(end, document.getTextLength()));
            this.layer = layer;
            this.attributes = attributes;
            this.area = area;
        }

        @Override
        public Document getDocument() {
            return document;
        }

        @Override
        public int getStartOffset() {
            return start;
        }

        @Override
        public int getEndOffset() {
            return end;
        }

        @Override
        public boolean isValid() {
            return valid;
        }

        @Override
        public void dispose() {
            markupModel.removeHighlighter(this);
        }

        @Override
        public int getLayer() {
            return layer;
        }

        @Override
        public TextAttributes getTextAttributes() {
            return attributes;
        }

        @Override
        public HighlighterTargetArea getTargetArea() {
            return area;
        }

        @Override
        public GutterIconRenderer getGutterIconRenderer() {
            return gutterIconRenderer;
        }

        @Override
        public void setGutterIconRenderer(GutterIconRenderer renderer) {
            this.gutterIconRenderer = renderer;
            gutter.repaint();
        }
    }

    private class Markup implements MarkupModel {
        private final List<Highlighter> highlighters = new CopyOnWriteArrayList<>();

        private RangeHighlighter add(Highlighter highlighter) {
            highlighters.add(highlighter);
            highlighters.sort(Comparator.comparingInt(Highlighter::getLayer));
            content.repaint();
            gutter.repaint();
            return highlighter;
        }

        @Override
        public RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes attributes, HighlighterTargetArea targetArea) {
            return add(new Highlighter(startOffset, endOffset, layer, attributes, targetArea));
        }

        @Override
        public RangeHighlighter addLineHighlighter(int line, int layer, TextAttributes attributes) {
            if (line < 0 || line >= lineCount()) {
                throw new IndexOutOfBoundsException("Wrong line: " + line);
            }
            return add(new Highlighter(document.getLineStartOffset(line), document.getLineEndOffset(line), layer, attributes,
                    HighlighterTargetArea.LINES_IN_RANGE));
        }

        @Override
        public RangeHighlighter addLineHighlighter(TextAttributesKey key, int line, int layer) {
            return addLineHighlighter(line, layer, key == null ? null : scheme.getAttributes(key));
        }

        @Override
        public void removeHighlighter(RangeHighlighter highlighter) {
            if (highlighters.remove(highlighter)) {
                ((Highlighter) highlighter).valid = false;
                content.repaint();
                gutter.repaint();
            }
        }

        @Override
        public void removeAllHighlighters() {
            new ArrayList<>(highlighters).forEach(this::removeHighlighter);
        }

        @Override
        public List<RangeHighlighter> getAllHighlighters() {
            return new ArrayList<>(highlighters);
        }
    }
}
