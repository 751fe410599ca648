/*
 * Builds a read-only sidebar panel that lists keyboard shortcuts: a header label, then seven rows,
 * each with one or two key-cap buttons followed by a localized description. The constructor calls
 * initPanel once. initPanel stacks the header and rows in the inner vertical box shortCutPanel,
 * wraps that in the outer vertical box totalPanel, and docks the result at the top of this
 * BorderLayoutPanel. Every key cap is a non-focusable JButton whose preferred width has a floor
 * tied to the header's font height, so caps of different lengths line up. Modifier captions switch
 * between glyph symbols and localized names depending on PluginUtils.isMac().
 */
package com.tencent.code.intel.ui.sidebar;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.ShortCutUtils;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;

/**
 * The content is fixed at construction, and no method in this class rebuilds or updates it
 * afterwards.
 */
public class ShortCutPanel extends BorderLayoutPanel {

    /**
     * 面板
     */
    private JBPanel<?> totalPanel;
    /**
     * Base vertical spacing in pixels: it is used once as a 5 px strut above the inner panel and
     * doubled to 10 px after every header or row.
     */
    private static final int TEXT_AREA_GAP = 5;
    /**
     * Pixels added to the measured caption width in each key cap's preferred width; the result
     * only matters when it exceeds three line heights.
     */
    private static final int BUTTON_GAP = 16;
    /**
     * Inner column that holds the header and all shortcut rows; initPanel fills it, and it is then
     * nested inside totalPanel.
     */
    private JBPanel<?> shortCutPanel;


// 构造函数
    public ShortCutPanel(Project project) {
        // BorderLayoutPanel starts with a border layout, and initPanel places all content in its
        // top slot.
        super();
// 初始化面板
        initPanel(project);

    }

    /**
     * 初始化面板
     */
    private void initPanel(Project project) {
        // Read once and reused for four rows: on a Mac the modifier caption is a symbol, elsewhere
        // it is a leading space plus the localized modifier name.
        final boolean isMac = PluginUtils.isMac();
// 创建一个面板容器，使用垂直方向的BoxLayout
        totalPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        // BoxLayout must receive the same container it is installed on, otherwise layout fails at
        // runtime; PAGE_AXIS stacks children top to bottom.
        totalPanel.setLayout(new BoxLayout(totalPanel, BoxLayout.PAGE_AXIS));
        // BoxLayout positions siblings by their alignmentX, so the header, the inner panel and
        // every row all set LEFT_ALIGNMENT to keep one left edge instead of shifting toward the
        // center.
        totalPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        shortCutPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        shortCutPanel.setLayout(new BoxLayout(shortCutPanel, BoxLayout.PAGE_AXIS));
        shortCutPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        shortCutPanel.setBackground(ColorUtils.getBackgroundColor());
// ai代码
        JBLabel codeTipLb = new JBLabel(LocaleManager.get("code_completion_supplement"));
        codeTipLb.setAlignmentX(Component.LEFT_ALIGNMENT);
        codeTipLb.setForeground(ColorUtils.getTextColor());
        // Height of one text line in the header font, captured once and used as the width unit for
        // every key cap; for example, a 16 px line gives a 48 px minimum cap width. It must be
        // effectively final because the anonymous buttons capture it.
        final int lineHeight = codeTipLb.getFontMetrics(codeTipLb.getFont()).getHeight();
// tab全部接受
        JBPanel<?> tabPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        tabPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        tabPanel.setLayout(new BoxLayout(tabPanel, BoxLayout.LINE_AXIS));
        // Keeps the height computed by the superclass and replaces only the width with max(3 ×
        // lineHeight, caption width + BUTTON_GAP). For example, with lineHeight 16 and a 40 px
        // caption, max(48, 56) gives 56 px; with a 10 px caption, max(48, 26) gives 48 px.
        JButton tabBt = new JButton(LocaleManager.get("tab")) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                // Runs on every layout pass and fetches the localized caption again each time, but
                // lineHeight stays the value measured at build time.
                size.width = Math.max(lineHeight * 3, ShortCutUtils.getTextLength(LocaleManager.get("tab")) + BUTTON_GAP);
                return size;
            }
        };
        tabBt.setForeground(ColorUtils.getTextColor());
        tabBt.setBackground(ColorUtils.getBackgroundColor());
        // No listener is attached to these buttons, so they act only as key-cap graphics; making
        // them unfocusable keeps them out of focus traversal and avoids a focus highlight.
        tabBt.setFocusable(false);
        JBLabel tabLb = new JBLabel(LocaleManager.get("all_accept"));
        tabLb.setForeground(ColorUtils.getTextColor());
        tabPanel.add(tabBt);
        // The glue takes up all spare row width, so the key caps stay at the left and the
        // description is pushed to the right edge.
        tabPanel.add(Box.createHorizontalGlue());
        tabPanel.add(tabLb);


// 查看下一条建议
        JBPanel<?> nextPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        nextPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        nextPanel.setLayout(new BoxLayout(nextPanel, BoxLayout.LINE_AXIS));
        // On a Mac only the option symbol is shown; elsewhere a space is placed before the
        // localized alt text. The string is final so the anonymous button below can measure it.
        final String nextShort = isMac ? "⌥" : " " + LocaleManager.get("alt");
        JButton altNextBt = new JButton(nextShort){

            @Override
        public    Dimension getPreferredSize(){
                Dimension size = super.getPreferredSize();
                // Uses the same width rule as the tab cap, applied to nextShort; the caption is
                // captured, so the measured text always matches what is displayed.
                size.width = Math.max(lineHeight * 3, ShortCutUtils.getTextLength(nextShort) + BUTTON_GAP);
                return size;
            }};
        altNextBt.setForeground(ColorUtils.getTextColor());
        altNextBt.setBackground(ColorUtils.getBackgroundColor());
        altNextBt.setFocusable(false);
        // The plus sign between two keys is a plain label rather than a button, so it gets no
        // key-cap frame and no width floor.
        JBLabel plusNextLb = new JBLabel("+");
        plusNextLb.setForeground(ColorUtils.getTextColor());
        JButton rightNextBt = new JButton("]") {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = Math.max(lineHeight * 3, ShortCutUtils.getTextLength("]") + BUTTON_GAP);
                return size;
            }
        };
        rightNextBt.setForeground(ColorUtils.getTextColor());
        rightNextBt.setBackground(ColorUtils.getBackgroundColor());
        rightNextBt.setFocusable(false);
        JBLabel nextLb = new JBLabel(LocaleManager.get("next"));
        nextLb.setForeground(ColorUtils.getTextColor());
        nextPanel.add(altNextBt);
        nextPanel.add(plusNextLb);
        nextPanel.add(rightNextBt);
        nextPanel.add(Box.createHorizontalGlue());
        nextPanel.add(nextLb);
// 查看上一条建议
        JBPanel<?> previousPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        previousPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        previousPanel.setLayout(new BoxLayout(previousPanel, BoxLayout.LINE_AXIS));
        // The Mac symbol here includes a trailing space, so its measured caption is slightly wider
        // than nextShort, although the three-line-height floor normally decides the final width
        // anyway.
        final String previousShort = isMac ? "⌥ " : " " + LocaleManager.get("alt");
        JButton altPreviousBt = new JButton(previousShort) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = Math.max(lineHeight * 3, ShortCutUtils.getTextLength(previousShort) + BUTTON_GAP);
                return size;
            }
        };
        altPreviousBt.setForeground(ColorUtils.getTextColor());
        altPreviousBt.setBackground(ColorUtils.getBackgroundColor());
        altPreviousBt.setFocusable(false);
        JBLabel plusPreviousPlusLb = new JBLabel("+");
        plusPreviousPlusLb.setForeground(ColorUtils.getTextColor());
        JButton leftPreviousBt = new JButton("[") {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = Math.max(lineHeight * 3, ShortCutUtils.getTextLength("[") + BUTTON_GAP);
                return size;
            }
        };
        leftPreviousBt.setForeground(ColorUtils.getTextColor());
        leftPreviousBt.setBackground(ColorUtils.getBackgroundColor());
        leftPreviousBt.setFocusable(false);
        JBLabel previousLb = new JBLabel(LocaleManager.get("previous"));
        previousLb.setForeground(ColorUtils.getTextColor());
        previousPanel.add(altPreviousBt);
        previousPanel.add(plusPreviousPlusLb);
        previousPanel.add(leftPreviousBt);
        previousPanel.add(Box.createHorizontalGlue());
        previousPanel.add(previousLb);

// 按行接受建议
        JBPanel<?> linePanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        linePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        linePanel.setLayout(new BoxLayout(linePanel, BoxLayout.LINE_AXIS));
        // On a Mac the command symbol is shown; elsewhere a space is placed before the localized
        // ctrl text, and it is paired with the K cap below.
        final String lineShort = isMac ? "⌘ " : " " + LocaleManager.get("ctrl");
        JButton ctrlLineBt = new JButton(lineShort){

            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = Math.max(lineHeight * 3, ShortCutUtils.getTextLength(lineShort) + BUTTON_GAP);
                return size;
            }
        };
        ctrlLineBt.setForeground(ColorUtils.getTextColor());
        ctrlLineBt.setBackground(ColorUtils.getBackgroundColor());
        ctrlLineBt.setFocusable(false);
        JBLabel linePlusLb = new JBLabel("+");
        linePlusLb.setForeground(ColorUtils.getTextColor());

        JButton kLineBt = new JButton("K") {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = Math.max(lineHeight * 3, ShortCutUtils.getTextLength("K") + BUTTON_GAP);
                return size;
            }
        };
        kLineBt.setForeground(ColorUtils.getTextColor());
        kLineBt.setBackground(ColorUtils.getBackgroundColor());
        kLineBt.setFocusable(false);
        JBLabel lineLb = new JBLabel(LocaleManager.get("accept_by_line"));
        lineLb.setForeground(ColorUtils.getTextColor());
        linePanel.add(ctrlLineBt);
        linePanel.add(linePlusLb);
        linePanel.add(kLineBt);
        linePanel.add(Box.createHorizontalGlue());
        linePanel.add(lineLb);

// 手动触发代码完成
        JBPanel<?> actionPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        actionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.LINE_AXIS));
        // Uses the same modifier caption as the previous-suggestion row, and is paired with a
        // backslash cap; the backslash is escaped in the Java literal, so the cap shows one
        // character.
        final String triggerShort = isMac ? "⌥ " : " " + LocaleManager.get("alt");
        JButton altActionBt = new JButton(triggerShort) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = Math.max(lineHeight * 3, ShortCutUtils.getTextLength(triggerShort) + BUTTON_GAP);
                return size;
            }
        };
        altActionBt.setForeground(ColorUtils.getTextColor());
        altActionBt.setBackground(ColorUtils.getBackgroundColor());
        altActionBt.setFocusable(false);
        JBLabel actionPlusLb = new JBLabel("+");
        actionPlusLb.setForeground(ColorUtils.getTextColor());
        JButton xgActionBt = new JButton("\\") {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = Math.max(lineHeight * 3, ShortCutUtils.getTextLength("\\") + BUTTON_GAP);
                return size;
            }
        };
        xgActionBt.setForeground(ColorUtils.getTextColor());
        xgActionBt.setBackground(ColorUtils.getBackgroundColor());
        xgActionBt.setFocusable(false);
        JBLabel actionLb = new JBLabel(LocaleManager.get("trigger_complete"));
        actionLb.setForeground(ColorUtils.getTextColor());
        actionPanel.add(altActionBt);
        actionPanel.add(actionPlusLb);
        actionPanel.add(xgActionBt);
        actionPanel.add(Box.createHorizontalGlue());
        actionPanel.add(actionLb);


// 取消建议
        JBPanel<?> cancelPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        cancelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        cancelPanel.setLayout(new BoxLayout(cancelPanel, BoxLayout.LINE_AXIS));
        // A single-key row: there is no modifier cap and no plus label, only the localized esc
        // caption and its description.
        JButton cancelBt = new JButton(LocaleManager.get("esc")) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = Math.max(lineHeight * 3, ShortCutUtils.getTextLength(LocaleManager.get("esc")) + BUTTON_GAP);
                return size;
            }
        };
        cancelBt.setForeground(ColorUtils.getTextColor());
        cancelBt.setBackground(ColorUtils.getBackgroundColor());
        cancelBt.setFocusable(false);
        JBLabel cancelLb = new JBLabel(LocaleManager.get("cancel"));
        cancelLb.setForeground(ColorUtils.getTextColor());
        cancelPanel.add(cancelBt);
        cancelPanel.add(Box.createHorizontalGlue());
        cancelPanel.add(cancelLb);

// 建议反馈
        JBPanel<?> feedbackPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        feedbackPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        feedbackPanel.setLayout(new BoxLayout(feedbackPanel, BoxLayout.LINE_AXIS));
        // Modifier caption for the row that pairs a modifier with the F cap and the localized
        // feedback text; it is chosen the same way as triggerShort.
        final String feedShort = isMac ? "⌥ " : " " + LocaleManager.get("alt");
        JButton altFeedbackActionBt = new JButton(feedShort) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = Math.max(lineHeight * 3, ShortCutUtils.getTextLength(triggerShort) + BUTTON_GAP);
                return size;
            }
        };
        altFeedbackActionBt.setForeground(ColorUtils.getTextColor());
        altFeedbackActionBt.setBackground(ColorUtils.getBackgroundColor());
        altFeedbackActionBt.setFocusable(false);
        JBLabel feedbackPlusLb = new JBLabel("+");
        feedbackPlusLb.setForeground(ColorUtils.getTextColor());
        JButton kActionBt = new JButton("F") {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = Math.max(lineHeight * 3, ShortCutUtils.getTextLength("\\") + BUTTON_GAP);
                return size;
            }
        };
        kActionBt.setForeground(ColorUtils.getTextColor());
        kActionBt.setBackground(ColorUtils.getBackgroundColor());
        kActionBt.setFocusable(false);
        JBLabel feedbackLb = new JBLabel(LocaleManager.get("advice_feedback"));
        feedbackLb.setForeground(ColorUtils.getTextColor());
        feedbackPanel.add(altFeedbackActionBt);
        feedbackPanel.add(feedbackPlusLb);
        feedbackPanel.add(kActionBt);
        feedbackPanel.add(Box.createHorizontalGlue());
        feedbackPanel.add(feedbackLb);
        // 组合按键面板
        shortCutPanel.add(codeTipLb);
        // A 10 px strut follows every entry, including the last row, so the column also ends with
        // a 10 px bottom gap.
        shortCutPanel.add(Box.createVerticalStrut(TEXT_AREA_GAP * 2));
        shortCutPanel.add(tabPanel);
        shortCutPanel.add(Box.createVerticalStrut(TEXT_AREA_GAP * 2));
        shortCutPanel.add(nextPanel);
        shortCutPanel.add(Box.createVerticalStrut(TEXT_AREA_GAP * 2));
        shortCutPanel.add(previousPanel);
        shortCutPanel.add(Box.createVerticalStrut(TEXT_AREA_GAP * 2));
        shortCutPanel.add(linePanel);
        shortCutPanel.add(Box.createVerticalStrut(TEXT_AREA_GAP * 2));
        shortCutPanel.add(actionPanel);
        shortCutPanel.add(Box.createVerticalStrut(TEXT_AREA_GAP * 2));
        shortCutPanel.add(cancelPanel);
        shortCutPanel.add(Box.createVerticalStrut(TEXT_AREA_GAP * 2));
        shortCutPanel.add(feedbackPanel);
        shortCutPanel.add(Box.createVerticalStrut(TEXT_AREA_GAP * 2));


        // A 5 px strut gives a top margin above the shortcut column inside totalPanel.
        totalPanel.add(Box.createVerticalStrut(TEXT_AREA_GAP));
        totalPanel.add(shortCutPanel);
        // In the north slot of the border layout, totalPanel gets its preferred height but is
        // stretched to the full width; that extra width is what the horizontal glue in each row
        // spreads out.
        addToTop(totalPanel);
    }


}
