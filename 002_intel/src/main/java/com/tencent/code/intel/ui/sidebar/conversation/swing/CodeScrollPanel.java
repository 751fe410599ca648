/*
 * Builds the content area for one chat reply. Reply text is split into markdown blocks, each shown
 * in its own MarkdownPanel stacked top to bottom, and a non-empty string from the constructor is
 * tiled as faint rotated text over those children. The constructor also builds three components
 * that it never adds to this panel; callers fetch them through getters: a tips pane with a
 * clickable re-generate run, a foldable reference-link pane and a five-star score row. Clicks in
 * these reach listeners set later, together with messageId. setText can be called again with
 * longer text, and clear resets the blocks.
 */
package com.tencent.code.intel.ui.sidebar.conversation.swing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.componentsList.components.ScrollablePanel;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.bean.item.MarkdownBean;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.pane.VerticalScrollPane;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FileRefClickBean;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.RegexUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.http.util.TextUtils;

public class CodeScrollPanel extends ScrollablePanel {
    /**
     * One MarkdownPanel per markdown block, in block order; index i here matches block i from the
     * latest setText call until clear(true, ...) empties it.
     */
    private List<MarkdownPanel> textAreasAdd = new ArrayList<>();
    /**
     * Text tiled over the children in paintChildren; when empty, nothing extra is painted.
     */
    private String world = "";
    /**
     * Index of the most recently created block panel; setText only pushes new content into panels
     * at or after this index.
     */
    private int lastIndex = 0;
    private Project project;
    private JComponent rootPane;
    /**
     * Opacity of the tiled text: lightAlpha under a light theme, darkAlpha under Darcula.
     */
    private float lightAlpha = 0.2f;
    private float darkAlpha = 0.15f;
    private Color lightTextColor = new Color(0xDADADA);
    /**
     * Spacing multipliers for the tiles: each row step is six line heights and each column step is
     * three string widths.
     */
    private float vDensity = 6f;
    private float hDensity = 3f;
    private Font font = new Font("Arial", Font.PLAIN, 12);
    private JTextPane tipsTextArea;
    private JBPanel<?> starScorePanel;
    private JBPanel<?> referenceUrlPanel;
    private JBPanel<?> referenceUrlTitlePanel;
    private JTextPane referenceUrlTp;
    private ReGenerateListener reGenerateListener;
    private StarScoreListener starScoreListener;
    private String messageId;
    private Color blue = new Color(0x3B86F7);
    private List<JBLabel> starLabels = new ArrayList<>();
    /**
     * Set by any star click; disableStarClick uses it to choose between freezing the stars and
     * hiding the row.
     */
    private boolean hasScore;
    /**
     * Message last passed to showTipsText; clear resets it to the empty string.
     */
    private String lastErrString = "";
    private MarkdownPanel.InsertCodeCallback insertCodeCallback;
    private MarkdownPanel.CopyCallback copyCallback;
    private FileRefListener fileRefListener;

    public CodeScrollPanel(Project project, VerticalScrollPane rootPane, String rtx, String messageId) {
        this.project = project;
        this.rootPane = rootPane;
        this.world = rtx;
        this.messageId = messageId;
        // Children are stacked vertically in the order setText adds them.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // 警告 | 重新生成
        tipsTextArea = new JTextPane();
        tipsTextArea.setBackground(UIUtil.getPanelBackground());
        tipsTextArea.setEditable(false);
        tipsTextArea.setVisible(false);

        // The "Red" and "Blue" styles are registered once here, and showTipsText looks them up by
        // name.
        StyledDocument styledDocument = tipsTextArea.getStyledDocument();
        Style styleRed = styledDocument.addStyle("Red", null);
        StyleConstants.setForeground(styleRed, Color.RED);
        Style styleBlue = styledDocument.addStyle("Blue", null);
        StyleConstants.setForeground(styleBlue, blue);

        tipsTextArea.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Maps the click point to a character offset and reads that character's
                // foreground. Only the run written with the Blue style, whose colour is the same
                // blue instance, fires the re-generate listener; clicks on red text do nothing.
                int offset = tipsTextArea.viewToModel(e.getPoint());
                Element element = styledDocument.getCharacterElement(offset);
                AttributeSet attributeSet = element.getAttributes();
                Color color = StyleConstants.getForeground(attributeSet);
                if (color.equals(blue) && reGenerateListener != null) {
                    reGenerateListener.onReGenerate(messageId);
                }
            }
        });
        // 引用
        referenceUrlPanel = new JBPanel<>(new BorderLayout());
        referenceUrlPanel.setOpaque(false);
        referenceUrlTitlePanel = new JBPanel<>(new FlowLayout(FlowLayout.LEFT, 5, 0));
        referenceUrlTitlePanel.setBorder(JBUI.Borders.empty(5, 0, 5, 5));
        referenceUrlTitlePanel.setOpaque(false);
        JBLabel urlFoldIcon = new JBLabel(SdkIcons.COPILOT_ANGLE_DOUBLE_DOWN);
        JBLabel urlFoldTitle = new JBLabel(LocaleManager.get("reference_url"));
        urlFoldTitle.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, urlFoldTitle.getForeground()));
        referenceUrlTitlePanel.add(urlFoldIcon);
        referenceUrlTitlePanel.add(urlFoldTitle);
        referenceUrlTitlePanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                boolean exist = false;
                // The link pane is counted as expanded only when referenceUrlTp is currently a
                // child of referenceUrlPanel, so each click toggles between removing it and adding
                // it at CENTER, and swaps the arrow icon to match.
                Component[] components = referenceUrlPanel.getComponents();
                for (Component component : components) {
                    if (component == referenceUrlTp) {
                        exist = true;
                        break;
                    }
                }
                if (exist) {
                    referenceUrlPanel.remove(referenceUrlTp);
                    urlFoldIcon.setIcon(SdkIcons.COPILOT_ANGLE_DOUBLE_DOWN);
                } else {
                    referenceUrlPanel.add(referenceUrlTp, BorderLayout.CENTER);
                    urlFoldIcon.setIcon(SdkIcons.COPILOT_ANGLE_DOUBLE_UP);
                }
                // Adding or removing a child changes the layout, so the panel is repainted and
                // validated again.
                repaint();
                validate();
            }
        });
        HTMLEditorKit kit = new HTMLEditorKit();
        StyleSheet styleSheet = kit.getStyleSheet();
        // Reference text renders two points smaller than the IDE label font, and pre blocks wrap
        // instead of scrolling sideways.
        styleSheet.addRule("body {text-align: left;font-size: " + (JBUI.Fonts.label().getSize() - 2) + "px}");
        // 解析换行
        styleSheet.addRule("pre { white-space: pre-wrap}");

        referenceUrlTp = new JTextPane();
        referenceUrlTp.setBorder(JBUI.Borders.empty(0, 5, 5, 5));
        referenceUrlTp.setEditorKit(kit);
        referenceUrlTp.setContentType("text/html");
        // Only ACTIVATED events with a non-empty URL are handled. URLs starting with "http",
        // including https, open in the browser. "file" URLs become a FileRefClickBean holding the
        // link and range parsed by RegexUtils, and are passed on only if a listener is set. Any
        // other scheme is ignored.
        referenceUrlTp.addHyperlinkListener(e -> {
            if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)
                    && null != e.getURL()
                    && !TextUtils.isEmpty(e.getURL().toString())
            ) {
                String url = e.getURL().toString();
                if (url.startsWith("http")) {
                    URLUtils.browse(e.getURL().toString());
                } else if (url.startsWith("file")) {
                    LogManager.warn(CodeScrollPanel.class, "url:" + url);
                    if (fileRefListener != null) {
                        fileRefListener.onFileRefClick(new FileRefClickBean(RegexUtils.getLink(url), RegexUtils.getRangeByUrl(url)));
                    }
                }
            }
        });
        referenceUrlTp.setEditable(false);
        referenceUrlTp.setOpaque(false);
        referenceUrlTp.setForeground(ColorUtils.getTextColor());
        // 评分
        starScorePanel = new JBPanel<>(new FlowLayout(FlowLayout.LEFT, 5, 5));
        // The row stays hidden until showWithResetScore(true) is called.
        starScorePanel.setVisible(false);
        Border border = BorderFactory.createMatteBorder(1, 0, 0, 0, JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground());
        starScorePanel.setBorder(border);
        starScorePanel.add(new JBLabel(LocaleManager.get("score") + ":"));
        // Each of the five labels passes its 1-based position to starClick, so the score ranges
        // from 1 to 5.
        JBLabel starLabel0 = new JBLabel(SdkIcons.COPILOT_STAR_UN_SELECT);
        starLabels.add(starLabel0);
        starLabel0.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                starClick(1);
            }
        });
        JBLabel starLabel1 = new JBLabel(SdkIcons.COPILOT_STAR_UN_SELECT);
        starLabels.add(starLabel1);
        starLabel1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                starClick(2);
            }
        });
        JBLabel starLabel2 = new JBLabel(SdkIcons.COPILOT_STAR_UN_SELECT);
        starLabels.add(starLabel2);
        starLabel2.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                starClick(3);
            }
        });
        JBLabel starLabel3 = new JBLabel(SdkIcons.COPILOT_STAR_UN_SELECT);
        starLabels.add(starLabel3);
        starLabel3.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                starClick(4);
            }
        });
        JBLabel starLabel4 = new JBLabel(SdkIcons.COPILOT_STAR_UN_SELECT);
        starLabels.add(starLabel4);
        starLabel4.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                starClick(5);
            }
        });

        starScorePanel.add(starLabel0);
        starScorePanel.add(starLabel1);
        starScorePanel.add(starLabel2);
        starScorePanel.add(starLabel3);
        starScorePanel.add(starLabel4);

    }

    /**
     * Records that a score was given and reports it before updating the icons. Labels whose
     * 0-based position is below index are lit: starClick(3) lights labels 0, 1 and 2 and unlights
     * 3 and 4, so clicking a lower star shrinks the lit run.
     */
    private void starClick(int index) {
        setHasScore(true);
        if (starScoreListener != null) {
            starScoreListener.onStarScore(index, messageId);
        }
        // 设置为选中
        for (int i = 0; i < starLabels.size(); i++) {
            JBLabel label = starLabels.get(i);
            if (i < index) {
                label.setIcon(SdkIcons.COPILOT_STAR_SELECT);
            } else {
                label.setIcon(SdkIcons.COPILOT_STAR_UN_SELECT);
            }
        }
    }

    public void showReferenceUrl(String referenceUrl) {
        // The title row is always removed first, so calling this again does not add it twice. An
        // empty or null value leaves the section without a title, and the text pane only appears
        // after the title is clicked. An empty or null value also collapses the text pane.
        referenceUrlPanel.remove(referenceUrlTitlePanel);
        if (!TextUtils.isEmpty(referenceUrl)) {
            referenceUrlPanel.add(referenceUrlTitlePanel, BorderLayout.NORTH);
            // The value is loaded as HTML, because the pane's content type was set to text/html.
            referenceUrlTp.setText(referenceUrl);
        } else {
            referenceUrlPanel.remove(referenceUrlTp);
            ((JBLabel) referenceUrlTitlePanel.getComponent(0)).setIcon(SdkIcons.COPILOT_ANGLE_DOUBLE_DOWN);
            referenceUrlPanel.revalidate();
            referenceUrlPanel.repaint();
        }
    }

    /**
     * Once a score has been given, every mouse listener is taken off the star labels, so the
     * chosen stars can no longer change. Without a score, the whole row is hidden.
     */
    public void disableStarClick() {
        if (hasScore) {
            for (JBLabel label : starLabels) {
                MouseListener[] mouseListeners = label.getMouseListeners();
                if (null != mouseListeners) {
                    for (MouseListener mouseListener : mouseListeners) {
                        label.removeMouseListener(mouseListener);
                    }
                }
            }
        } else {
            starScorePanel.setVisible(false);
        }
    }

    public void showTipsText(String errMsg, boolean showGenerate) {
        lastErrString = errMsg;
        // The old text is cleared so that repeated calls replace the message instead of appending
        // to it.
        tipsTextArea.setText("");
        tipsTextArea.setVisible(false);
        LogManager.info(CodeScrollPanel.class, "showTipsText:" + errMsg + "-" + showGenerate);
        try {
            StyledDocument styledDocument = tipsTextArea.getStyledDocument();
            // The message goes in red with a trailing space, which separates it from the blue run
            // appended after it.
            styledDocument.insertString(0, errMsg + " ", styledDocument.getStyle("Red"));
            // The pane becomes visible only when the re-generate link is wanted. Without it, the
            // red text is still written into the document, but the pane stays hidden.
            if (showGenerate) {
                tipsTextArea.setVisible(true);
                styledDocument = tipsTextArea.getStyledDocument();
                styledDocument.insertString(styledDocument.getLength(), LocaleManager.get("re_generate"), styledDocument.getStyle("Blue"));
            }
        } catch (BadLocationException e) {
            LogManager.warn(CodeScrollPanel.class, "showTipsText:" + e.getMessage());
        }
    }

    public JComponent getTipsTextArea() {
        return tipsTextArea;
    }

    public JComponent getStarScorePanel() {
        return starScorePanel;
    }

    private JPanel getCmdPanel(Constant.CHAT_CMD chatCmd) {
        return null;
    }

    public void setText(String data, Color codeBackground, boolean isFold, Constant.CHAT_CMD chatCmd) {
        // Blocks that already have a panel reuse it, and blocks past the end get a new one.
        // Example: a first call with 2 blocks creates panels 0 and 1, leaves lastIndex at 1, and
        // fills both. A later call with 3 blocks skips panel 0, refreshes panel 1 and creates and
        // fills panel 2, setting lastIndex to 2. Blocks before the last created one are not
        // updated again.
        List<MarkdownBean> markdownList = RegexUtils.getMarkdownList(data);
        for (int i = 0; i < markdownList.size(); i++) {
            MarkdownBean markdownBean = markdownList.get(i);
            MarkdownPanel headerSyntaxTextArea;
            if (i > textAreasAdd.size() - 1) {
                // The fold flag is applied only to code blocks. Plain text blocks are always
                // created unfolded, whatever isFold says.
                headerSyntaxTextArea = new MarkdownPanel(project, isFold && markdownBean.isCode(),
                        true, true, "text/markdown");
                // These lambdas read the callback fields when an event fires, so callbacks set
                // after the panel is created still receive insert and copy events.
                headerSyntaxTextArea.setInsertCodeCallback(insertBean -> {
                    if (insertCodeCallback != null) {
                        insertCodeCallback.showInsert(insertBean);
                    }
                });
                headerSyntaxTextArea.setCopyCallback(copyBean -> {
                    if (copyCallback != null) {
                        copyCallback.copy(copyBean);
                    }
                });
                textAreasAdd.add(headerSyntaxTextArea);
                add(headerSyntaxTextArea.getRootPanel());
                lastIndex = i;
            } else {
                headerSyntaxTextArea = textAreasAdd.get(i);
            }
            if (i >= lastIndex) {
                headerSyntaxTextArea.setMarkdownBean(markdownBean, codeBackground);
            }
        }
        repaint();
    }

    /**
     * With onlyTail, only the tips text is cleared and the blocks are kept. With clearAll, every
     * child and every block panel is dropped and lastIndex returns to 0, so the next setText
     * rebuilds from block 0. With neither flag, the tips text is cleared and the blocks stay.
     */
    public void clear(boolean clearAll, boolean onlyTail) {
        lastErrString = "";
        if (onlyTail) {
            tipsTextArea.setText("");
            return;
        }
        if (clearAll) {
            removeAll();
            textAreasAdd.clear();
            lastIndex = 0;
        }
        tipsTextArea.setText("");
    }

    /**
     * Showing the row also resets all five stars to unselected. hasScore and any listeners removed
     * earlier are left as they are.
     */
    public void showWithResetScore(boolean show) {
        starScorePanel.setVisible(show);
        if (show) {
            for (JBLabel label : starLabels) {
                label.setIcon(SdkIcons.COPILOT_STAR_UN_SELECT);
            }
        }
    }

    @Override
    protected void paintChildren(Graphics g) {
        // The text is drawn after the children, so it lies on top of the block content.
        super.paintChildren(g);
        if (TextUtils.isEmpty(world)) {
            return;
        }
        // Drawing works on a copy of the Graphics, so the rotation, composite and font never reach
        // later painting; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, UIUtil.isUnderDarcula() ? darkAlpha : lightAlpha));

        g2d.setColor(lightTextColor);
        g2d.setFont(font);

        int width = getWidth();
        int height = getHeight();
        // The canvas is rotated 45 degrees counter-clockwise about the origin, and a grid twice
        // the larger panel side is tiled. Example: a 400x300 panel with a 50 px wide, 15 px tall
        // string gives steps of 150 and 90, so 800/150 = 5 columns and 800/90 = 8 rows, with x
        // starting at -400 to cover the area the rotation moves away.
        int maxRange = Math.max(width, height);
        g2d.rotate(Math.toRadians(-45), 0, 0);
        int stringWidth = (int) (g2d.getFontMetrics().stringWidth(world) * hDensity);
        int stringHeight = (int) (g2d.getFontMetrics().getHeight() * vDensity);
        int widthNumber = 2 * maxRange / stringWidth;
        int heightNumber = 2 * maxRange / stringHeight;

        for (int i = 0; i < widthNumber; i++) {
            for (int j = 0; j < heightNumber; j++) {
                int x = i * stringWidth - maxRange;
                int y = j * stringHeight;
                g2d.drawString(world, x, y);
            }
        }

        // 清理资源
        g2d.dispose();
    }

    public JBPanel<?> getReferenceUrlPanel() {
        return referenceUrlPanel;
    }

    public void setReGenerateListener(ReGenerateListener reGenerateListener) {
        this.reGenerateListener = reGenerateListener;
    }

    public void setStarScoreListener(StarScoreListener starScoreListener) {
        this.starScoreListener = starScoreListener;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setHasScore(boolean hasScore) {
        this.hasScore = hasScore;
    }

    public boolean isHasScore() {
        return hasScore;
    }

    public String getLastErrString() {
        return lastErrString;
    }

    public void setInsertCodeCallback(MarkdownPanel.InsertCodeCallback insertCodeCallback) {
        this.insertCodeCallback = insertCodeCallback;
    }

    public void setCopyCallback(MarkdownPanel.CopyCallback copyCallback) {
        this.copyCallback = copyCallback;
    }

    public void setFileRefListener(FileRefListener fileRefListener) {
        this.fileRefListener = fileRefListener;
    }

    /**
     * Called with the reply's messageId when the blue re-generate text is clicked.
     */
    interface ReGenerateListener {
        void onReGenerate(String messageId);
    }

    /**
     * Receives the clicked star position (1 to 5) and the messageId.
     */
    interface StarScoreListener {
        void onStarScore(int score, String messageId);
    }

    /**
     * Receives the file link and range parsed from a clicked "file" URL in the reference pane.
     */
    interface FileRefListener {
        void onFileRefClick(FileRefClickBean fileRefClickBean);
    }
}
