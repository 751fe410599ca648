/*
 * Shows one code review comment as a block inlay under an editor line: a Swing panel with a header
 * (position, previous, next and collapse buttons), a title, HTML content and an ignore button. The
 * inlay's width follows the editor width minus fixed offsets, and its height is 0 while
 * isShowInlay is false, so it takes no space until toggleVisibility, or setShowInlay followed by
 * showInlay, turns it on. The inlay exists only after createInlay or setInlay; until then the
 * visibility check and refresh return early. Editor resizes, scrolling and the comment update
 * topic drive rebuilds and redraws.
 */
package com.tencent.code.intel.ui.cr;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.ui.RoundedLineBorder;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.bean.item.CodeReviewTaskResultLevelEnum;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.CodeReviewCommentInLayService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.CodeReviewCommentUpdateNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.AICRCommentsPersistState;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

/**
 * The panel is its own inlay renderer, so the editor asks it for width and height and calls paint,
 * and it also listens for comment update events.
 */
public class CommentInLayPanel extends JPanel implements EditorCustomElementRenderer, Disposable, CodeReviewCommentUpdateNotifier {
    /**
     * Not final because setEditor can replace it after construction.
     */
    private Editor editor;

    private final JPanel mainPanel = new JPanel(new BorderLayout());

    private JEditorPane commentContent;

    /**
     * Starts false, so a newly created inlay reports zero height until it is shown.
     */
    private boolean isShowInlay = false;

    private final CodeReviewComment comment;

    /**
     * Null until createInlay or setInlay runs; every method that uses it checks for null first.
     */
    private Inlay<?> inlay;

    /**
     * Kept in a field so dispose can remove the same listener instance.
     */
    private ComponentAdapter resizeListener;

    // 评论详情右侧的偏移像素
    public static final int PANEL_RIGHT_OFFSET = 93;

    // 评论内容右侧的偏移像素
    public static final int COMMENT_CONTENT_RIGHT_OFFSET = 113;

    public CommentInLayPanel(Editor editor, CodeReviewComment comment) {
        super(new BorderLayout());
        this.editor = editor;
        this.comment = comment;

        // The border and content are built before any listener is registered, so a resize or
        // refresh never meets an empty panel.
        setBorder(createBorder());
        populateMainPanel();
        add(mainPanel, BorderLayout.CENTER);

        revalidate();
        repaint();

        // redraw defers its work with invokeLater, so a burst of resize events queues several
        // redraws rather than running them inside the event.
        resizeListener = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                redraw();
            }
        };
        editor.getComponent().addComponentListener(resizeListener);

        // 监听编辑器可见区域变化
        editor.getScrollingModel().addVisibleAreaListener(e -> checkInlayVisibility(), this);

        // 订阅评论更新事件
        Project project = editor.getProject();
        if (project != null) {
            MessageBus messageBus = project.getMessageBus();
            // The connection is also tied to this panel's disposal; with no project there is no
            // subscription, and refresh is never delivered through the bus.
            messageBus.connect(this).subscribe(CodeReviewCommentUpdateNotifier.TOPIC, this);
        }
    }

    /**
     * Hides the Swing panel when the inlay lies outside the scrolled view. Example: a visible area
     * from y 0 to 800 and an inlay at y 1000 do not intersect, so the panel is set invisible.
     */
    private void checkInlayVisibility() {
        if (inlay == null) {
            return;
        }

        Rectangle visibleArea = editor.getScrollingModel().getVisibleArea();
        Rectangle inlayBounds = inlay.getBounds();
        // Bounds can be null, for example before the inlay has been laid out; the current
        // visibility is then left unchanged.
        if (inlayBounds == null) {
            return;
        }

        boolean isInVisibleArea = visibleArea.intersects(inlayBounds);
        setVisible(isInVisibleArea);
    }

    /**
     * Clears mainPanel first, so a second call from refresh replaces the old children instead of
     * adding a second copy of every section.
     */
    public void populateMainPanel() {
        mainPanel.removeAll();

        mainPanel.setBackground(ColorUtils.getEditorBackground());

        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(createHeaderPanel(), BorderLayout.NORTH);
        // Header goes above the title row, both stacked in the north area, with content in the
        // centre and the buttons at the bottom.
        northPanel.add(createTitleAndFeedbackPanel(), BorderLayout.SOUTH);
        mainPanel.add(northPanel, BorderLayout.NORTH);
        mainPanel.add(createContentPanel(), BorderLayout.CENTER);
        mainPanel.add(createOperatePanel(), BorderLayout.SOUTH);
    }

    private JPanel createOperatePanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton fixButton = new JButton(LocaleManager.get("ui.code.review.action.fix"));
        JButton ignoreButton = new JButton(LocaleManager.get("ui.chat.ai.cr.inlay.comment.ignore.title"));

        fixButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // Removal order: inlay, then gutter icon, then the persisted comment, and last the refresh
        // event. The event comes last so that subscribers rebuild from state that no longer holds
        // this comment.
        ignoreButton.addActionListener(e -> {
            // 删除评论
            CodeReviewCommentInLayService.getInstance().removeCommentInlay(comment.getEditor(), comment);
            // 删除 gutter
            CodeReviewCommentInLayService.getInstance().removeGutter(comment.getEditor(), comment);
            // 删除评论持久化数据
            AICRCommentsPersistState.getInstance().removeCommentById(comment.getId());

            // 发送通知
            Project project = editor.getProject();
            if (project != null) {
                MessageBus messageBus = project.getMessageBus();

                // 发布事件
                messageBus.syncPublisher(CodeReviewCommentUpdateNotifier.TOPIC).refresh(project);
            }
        });
        ignoreButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        panel.add(ignoreButton);

        panel.setBorder(JBUI.Borders.emptyLeft(10));
        return panel;
    }

    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        // The stored index is zero-based, so it gets 1 added for display. Example: index 0 of 3
        // comments passes 1 and 3 to the localized template.
        JLabel commentIndexLabel = new JLabel(
                LocaleManager.get(
                        "ui.chat.ai.cr.inlay.comment.index.title",
                        AICRCommentsPersistState.getInstance().getCommentIndex(comment) + 1,
                        AICRCommentsPersistState.getInstance().getCommentCount(comment)
                )
        );
        panel.add(commentIndexLabel, BorderLayout.WEST);

        // 上一个
        AnAction prevAction = new PreviousCodeReviewCommentAction(editor, comment);
        // Each button gets its own cloned presentation, so changes to one button's state do not
        // touch the action's shared template.
        Presentation prevTemplatePresentation = prevAction.getTemplatePresentation().clone();

        ActionButton prevButton = new ActionButton(
                prevAction,
                prevTemplatePresentation,
                "unknown",
                ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE
        );
        prevButton.setBorder(JBUI.Borders.empty());
        prevButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // 下一个
        AnAction nextAction = new NextCodeReviewCommentAction(editor, comment);
        Presentation nextTemplatePresentation = nextAction.getTemplatePresentation().clone();

        ActionButton nextButton = new ActionButton(
                nextAction,
                nextTemplatePresentation,
                "unknown",
                ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE
        );
        nextButton.setBorder(JBUI.Borders.empty());
        nextButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // 收起
        AnAction collapseAction = new CollapseCodeReviewCommentAction(editor, comment);
        Presentation closeTemplatePresentation = collapseAction.getTemplatePresentation().clone();

        ActionButton closeButton = new ActionButton(
                collapseAction,
                closeTemplatePresentation,
                "unknown",
                ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE
        );
        closeButton.setBorder(JBUI.Borders.empty());
        closeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        JPanel navigationPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        navigationPanel.add(prevButton);
        navigationPanel.add(nextButton);
        navigationPanel.add(closeButton);

        panel.add(navigationPanel, BorderLayout.EAST);

        return panel;
    }

    private JComponent createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        // HTML content type lets the category colour and the rule link render; the pane is
        // read-only and non-focusable, so it does not take keyboard focus from the editor.
        commentContent = new JEditorPane();

        commentContent.setContentType("text/html");

        commentContent.setText(buildCommentContentHtml(comment));
        commentContent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        commentContent.setEditable(false);
        commentContent.setFocusable(false);
        commentContent.setCaretPosition(0);
        commentContent.setBackground(ColorUtils.getBackgroundColor());
        commentContent.addHyperlinkListener(event -> {
            // Only ACTIVATED events, which are clicks, open a link; hover events are ignored.
            if (HyperlinkEvent.EventType.ACTIVATED.equals(event.getEventType())) {
                try {
                    URLUtils.browse(event.getURL().toString());
                } catch (Exception e) {
                    // An open failure is logged and not rethrown, so a bad URL does not break the
                    // panel.
                    LogManager.error(this.getClass(), "Failed to open URL: " + event.getURL().toString() + ", " + e.getMessage());
                }
            }
        });
        commentContentSetPreferredSize();

        JPanel panelForCommentContent = new JPanel(new BorderLayout());
        panelForCommentContent.add(commentContent, BorderLayout.CENTER);

        panelForCommentContent.setBorder(JBUI.Borders.empty(0, 2, 5, 8));

        panel.add(panelForCommentContent, BorderLayout.CENTER);

        panel.setBorder(JBUI.Borders.emptyLeft(12));

        return panel;
    }

    /**
     * Lays the HTML root view out at the editor width minus the scaled content offset, with
     * unbounded height, and takes the wrapped height. Example: an editor 1000 px wide at scale 1
     * wraps text at 887 px. The preferred width of 0 leaves the width to BorderLayout.
     */
    private void commentContentSetPreferredSize() {
        // 设置 JEditorPane 的预期大小和换行
        View rootView = commentContent.getUI().getRootView(commentContent);
        // This must run again whenever the editor width changes; otherwise the stored height
        // matches the old wrap width and text is clipped or padded.
        rootView.setSize(editor.getComponent().getWidth() - JBUI.scale(CommentInLayPanel.COMMENT_CONTENT_RIGHT_OFFSET), Short.MAX_VALUE);
        int preferredHeight = (int) rootView.getPreferredSpan(View.Y_AXIS);
        commentContent.setPreferredSize(new Dimension(0, preferredHeight));
    }

    private JPanel createTitleAndFeedbackPanel() {
        JLabel titleLabel = new JLabel(buildCommentTitleHtml());
        titleLabel.setIcon(SdkIcons.COPILOT_TOOLS_WINDOW);
        JLabel feedbackLabel = new JLabel();
        JPanel titlePanel = new JPanel(new BorderLayout());
        titlePanel.add(feedbackLabel, BorderLayout.WEST);
        titlePanel.add(titleLabel, BorderLayout.EAST);

        JPanel panel = new JPanel(new BorderLayout());
        // Placing titlePanel in WEST keeps it at its preferred width instead of stretching across
        // the row.
        panel.add(titlePanel, BorderLayout.WEST);
        return panel;
    }

    /**
     * JLabel renders its text as HTML when the text starts with an html tag. text() escapes the
     * localized name, so the output is exactly one bold element inside html.
     */
    private String buildCommentTitleHtml() {
        Document document = Document.createShell("");
        document.outputSettings().prettyPrint(false);
        Element span = new Element(Tag.valueOf("html"), "");
        Element b = new Element(Tag.valueOf("b"), "");
        b.text(LocaleManager.get("plugin.copilot.name"));
        span.appendChild(b);
        return span.outerHtml();
    }

    /**
     * Builds an optional coloured category prefix, the escaped comment text, and an optional rule
     * link. It returns the body markup, which holds the html wrapper element.
     */
    private String buildCommentContentHtml(CodeReviewComment comment) {
        Document document = Document.createShell("");
        document.outputSettings().prettyPrint(false);
        Element span = new Element(Tag.valueOf("html"), "");

        String category = comment.getResult().getCategory();
        String crPointRuleText = comment.getResult().getCrPointRuleText();
        String crPointRuleUrl = comment.getResult().getCrPointRuleUrl();

        // A null or empty category adds no prefix, so no empty brackets appear.
        if (category != null && !category.isEmpty()) {
            Element categoryElement = buildCategoryElement(comment, category);
            span.appendChild(categoryElement);
        }

        Element contentElement = new Element(Tag.valueOf("span"), "");
        contentElement.text(comment.getResult().getContent());
        span.appendChild(contentElement);

        // The link is added only when both the text and the URL are non-empty, since a link is
        // useless without either one.
        if (crPointRuleText != null && !crPointRuleText.isEmpty() && crPointRuleUrl != null && !crPointRuleUrl.isEmpty()) {
            span.appendChild(buildCRPointTextElement(crPointRuleText, crPointRuleUrl));
        }

        document.body().appendChild(span);
        return document.body().html();
    }

    /**
     * SERIOUS gets red, and any other level gets orange, including a code that fromCode does not
     * map to SERIOUS. The category is wrapped in full-width brackets, for example 【Security】.
     */
    private Element buildCategoryElement(CodeReviewComment comment, String category) {
        Element categoryElement = new Element(Tag.valueOf("span"), "");
        CodeReviewTaskResultLevelEnum level = CodeReviewTaskResultLevelEnum.fromCode(comment.getResult().getLevel());

        if (CodeReviewTaskResultLevelEnum.SERIOUS.equals(level)) {
            categoryElement.attr("style", "color: #D32F2F;");
        } else {
            categoryElement.attr("style", "color: #FFA500;");
        }

        categoryElement.text("【" + category + "】");
        return categoryElement;
    }

    private Element buildCRPointTextElement(String crPointRuleText, String crPointRuleUrl) {
        Element span = new Element(Tag.valueOf("span"), "");
        Element aElement = new Element(Tag.valueOf("a"), "");
        // The href is what the hyperlink listener in createContentPanel receives and opens on
        // click.
        aElement.attr("href", crPointRuleUrl);
        aElement.attr("style", "color:#2196F3;");
        aElement.text(crPointRuleText);

        span.appendChild(aElement);
        return span;
    }

    /**
     * The arguments are: not tied to the preceding text, placed below the line rather than above,
     * priority 1, and this panel as renderer. The call's result is stored as is, so a null result
     * leaves inlay null.
     */
    public void createInlay(int offset) {
        // 在 offset 处创建块级 inlay
        inlay = editor.getInlayModel().addBlockElement(offset, false, false, 1, this);
    }

    /**
     * From outside in: 5 px left gap, an empty border, a rounded 1 px line with radius 8, a second
     * rounded line, and a 2 px matte. Every line and fill uses the background colour.
     */
    private Border createBorder() {
        // 外层圆角边框
        Border myBorder1 = new RoundedLineBorder(ColorUtils.getBackgroundColor(), 8, 1);
        // 中间层空白层
        Border emptyBorder = JBUI.Borders.empty();
        // 内层边框
        Border myBorder2 = new RoundedLineBorder(ColorUtils.getBackgroundColor(), 8, 1);
        // 内层背景色边框
        Border innerEmptyBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, ColorUtils.getBackgroundColor());

        Border compoundBorders = BorderFactory.createCompoundBorder(
                myBorder2,
                innerEmptyBorder
        );

        Border emptyLeftBorder = JBUI.Borders.emptyLeft(5);

        // 第一层复合边框
        Border compoundBorder1 = BorderFactory.createCompoundBorder(emptyBorder, myBorder1);

        // 第二层复合边框
        Border compoundBorder2 = BorderFactory.createCompoundBorder(compoundBorder1, compoundBorders);

        // 第三层复合边框
        return BorderFactory.createCompoundBorder(emptyLeftBorder, compoundBorder2);
    }


    /**
     * Subtracts the scaled panel offset from the editor width and clamps the result to at least 1.
     * Example: an editor 50 px wide gives -43, so 1 is returned instead of a negative width.
     */
    public int calcWidthInPixels(@NotNull Inlay inlay) {
        int calcWidth = editor.getComponent().getWidth() - JBUI.scale(CommentInLayPanel.PANEL_RIGHT_OFFSET);
        return Math.max(calcWidth, 1);
    }

    /**
     * Returns 0 while hidden, so the editor reserves no space; when shown, returns at least 1 even
     * if the preferred height is 0.
     */
    public int calcHeightInPixels(@NotNull Inlay inlay) {
        int preferredHeight = getPreferredSize().height;
        return isShowInlay ? Math.max(preferredHeight, 1) : 0;
    }

    /**
     * Flips the flag and applies it at once; the collapse button relies on this.
     */
    public void toggleVisibility() {
        isShowInlay = !isShowInlay;
        showInlay();
    }

    /**
     * 显示或隐藏 Inlay
     */
    public void showInlay() {
        // inlay.update() makes the editor ask calcHeightInPixels again, which grows or collapses
        // the reserved space to match the flag.
        setVisible(isShowInlay);
        if (inlay != null) {
            inlay.update();
        }
    }

    @Override
    public void paint(@NotNull Inlay inlay, @NotNull Graphics2D g, @NotNull Rectangle2D targetRegion, @NotNull TextAttributes textAttributes) {
        // Draws nothing into g. It moves this Swing component onto the inlay's area, and
        // revalidates only when the bounds change, so an unchanged frame does no relayout.
        Rectangle initializeBounds = inlay.getBounds();
        if (initializeBounds != null && !getBounds().equals(initializeBounds)) {
            setBounds(initializeBounds);
            revalidate();
            repaint();
        }
    }

    /**
     * CommentInLayPanel 尺寸重绘
     */
    public void redraw() {
        // Runs later on the event thread: recompute the wrapped content height, size the panel to
        // the new width, then update the inlay so the editor reads the new height.
        ApplicationManager.getApplication().invokeLater(() -> {
            // 设置 JEditorPane 的预期大小和换行
            commentContentSetPreferredSize();

            int width = editor.getComponent().getWidth();
            int calcWidth = width - JBUI.scale(CommentInLayPanel.PANEL_RIGHT_OFFSET);
            setSize(new Dimension(calcWidth, getPreferredSize().height));
            Inlay<?> inlay = getInlay();
            if (inlay != null) {
                inlay.update();
            }
            revalidate();
            repaint();
        });
    }

    @Override
    public void dispose() {
        // Removes the listener from the current editor's component; the scroll listener and bus
        // connection go with this Disposable.
        editor.getComponent().removeComponentListener(resizeListener);
        if (inlay != null) {
            // Disposing the inlay takes its reserved block space out of the editor.
            inlay.dispose();
        }
    }

    @Override
    public void clear() {

    }

    @Override
    public void refresh(@Nullable Project project) {
        // Panels with no inlay yet skip the rebuild, since there is nothing on screen to update.
        if (project == null) {
            return;
        }

        if (this.inlay == null) {
            return;
        }

        // Rebuilding reads the index and count again from persisted state. updateComponentTreeUI
        // applies the current look and feel to the new children.
        ThreadManager.getInstance().runUiThread(() -> {
            populateMainPanel();
            SwingUtilities.updateComponentTreeUI(this);

            repaint();
            revalidate();

            redraw();
            // Applies the stored flag again after the rebuild, in case an earlier scroll check
            // changed the panel's visibility.
            showInlay();
        });
    }

    /**
     * Non-static so it can call the enclosing panel's toggleVisibility; clicking it while the
     * panel is shown hides the panel.
     */
    public class CollapseCodeReviewCommentAction extends AnAction {
        private final CodeReviewComment comment;

        public CollapseCodeReviewCommentAction(Editor editor, CodeReviewComment comment) {
            super(LocaleManager.get("ui.chat.ai.cr.inlay.comment.collapse.title"),
                    LocaleManager.get("ui.chat.ai.cr.inlay.comment.collapse.title"),
                    AllIcons.General.CollapseComponentHover
            );
            this.comment = comment;
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            toggleVisibility();
        }
    }

    /**
     * Navigation is left to the service, which decides which comment comes before this one.
     */
    public static class PreviousCodeReviewCommentAction extends AnAction {
        private final CodeReviewComment comment;

        public PreviousCodeReviewCommentAction(Editor editor, CodeReviewComment comment) {
            super(LocaleManager.get("ui.chat.ai.cr.inlay.comment.previous.title"),
                    LocaleManager.get("ui.chat.ai.cr.inlay.comment.previous.title"),
                    AllIcons.Actions.FindAndShowPrevMatchesSmall
            );
            this.comment = comment;
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            // 上一个
            CodeReviewCommentInLayService.getInstance().navigateToPrevious(comment);
        }
    }

    /**
     * Like the previous action, but asks the service for the comment after this one.
     */
    public static class NextCodeReviewCommentAction extends AnAction {
        private final CodeReviewComment comment;

        public NextCodeReviewCommentAction(Editor editor, CodeReviewComment comment) {
            super(LocaleManager.get("ui.chat.ai.cr.inlay.comment.next.title"),
                    LocaleManager.get("ui.chat.ai.cr.inlay.comment.next.title"),
                    AllIcons.Actions.FindAndShowNextMatchesSmall
            );
            this.comment = comment;
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            // 下一个
            CodeReviewCommentInLayService.getInstance().navigateToNext(comment);
        }
    }


    /**
     * Only replaces the reference; listeners registered in the constructor are not moved.
     */
    public void setEditor(Editor editor) {
        this.editor = editor;
    }

    /**
     * Only stores the flag; call showInlay afterwards to apply visibility and update the inlay
     * height.
     */
    public void setShowInlay(boolean showInlay) {
        isShowInlay = showInlay;
    }

    public boolean isShowInlay() {
        return isShowInlay;
    }

    public CodeReviewComment getComment() {
        return comment;
    }

    /**
     * Lets a caller attach an inlay created elsewhere, which enables the visibility check and
     * refresh for this panel.
     */
    public void setInlay(Inlay<?> inlay) {
        this.inlay = inlay;
    }

    public Inlay<?> getInlay() {
        return inlay;
    }

}
