/*
 * Builds the Swing content of the review-comment hint for one CodeReviewComment: a fixed-size
 * BorderLayout panel with a title bar at the top, the comment text in a scroll pane in the middle
 * and an action row at the bottom. The title's menu icon opens a popup holding IgnoreCommentAction
 * and IgnoreAllCommentsAction. The action row has a link that calls ActionListener.fix, plus
 * thumbs-up and thumbs-down labels that record one vote on the comment and report it through
 * ActionListener.feedback. The listener is supplied after construction through setActionListener,
 * and the click handlers read it only when clicked. Vote state lives on the comment object itself,
 * so icons reflect earlier votes whenever a panel is rebuilt.
 */
package com.tencent.code.intel.ui.hintpop.cr;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class CodeReviewPopUpPanel extends BorderLayoutPanel {
    /**
     * Padding in unscaled pixels; JBUI.Borders scales it with the IDE zoom.
     */
    private static final int AREA_GAP = 20;
    /**
     * Smaller vertical and right padding used only by the title bar.
     */
    private static final int AREA_GAP_TITLE = 10;

    /**
     * Null until setActionListener is called; the vote handlers check for null, the fix link does
     * not.
     */
    private ActionListener actionListener;

    public CodeReviewPopUpPanel(CodeReviewComment codeReviewComment) {
        initPanel(codeReviewComment);
    }

    private void initPanel(CodeReviewComment codeReviewComment) {
        JBPanel totalPanel = createTotalPanel();
        // 标题
        JBPanel titlePanel = createTitlePanel(codeReviewComment);
        totalPanel.add(titlePanel, BorderLayout.NORTH);
        // 评论区域
        JBScrollPane contentPanel = createContentPanel(codeReviewComment);
        totalPanel.add(contentPanel, BorderLayout.CENTER);
        // 操作按钮
        JBPanel actionPanel = createActionPanel(codeReviewComment);
        // The action row has no top padding because the text area above already ends with AREA_GAP
        // of bottom padding.
        actionPanel.setBorder(JBUI.Borders.empty(0, AREA_GAP, AREA_GAP, AREA_GAP));
        totalPanel.add(actionPanel, BorderLayout.SOUTH);
        // addToTop places the whole block in the north slot, so the block's fixed preferred size
        // sets the panel's height.
        addToTop(totalPanel);

    }

    private JBPanel createTotalPanel() {
        JBPanel totalPanel = new JBPanel(new BorderLayout());
        totalPanel.setBackground(ColorUtils.getBackgroundColor());
        // The size is fixed and scaled by JBUI.size, so it is 500x180 at 100% zoom and 1000x360 at
        // 200%. Long comments scroll inside the center area instead of growing the panel, and the
        // hint listener uses this height to lift the popup above the line.
        totalPanel.setPreferredSize(JBUI.size(500, 180));
        return totalPanel;
    }

    private JBPanel createTitlePanel(CodeReviewComment codeReviewComment) {
        // The title joins the localized plugin name with a localized title string.
        JBLabel titleLabel = new JBLabel(LocaleManager.get("plugin.copilot.name") + LocaleManager.get("ui.chat.ai.cr.hover.comment.title"));

        JBLabel label = new JBLabel();
        label.setIcon(SdkIcons.COPILOT_CODE_REVIEW_MORE_STROKE);
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The popup opens directly under the clicked menu icon.
                showActionsPopup(label, codeReviewComment);
            }
        });

        JBPanel panel = new JBPanel(new BorderLayout());
        panel.add(titleLabel, BorderLayout.WEST);
        panel.add(label, BorderLayout.EAST);
        panel.setBackground(ColorUtils.getButtonHoverBackgroundColor());
        panel.setBorder(JBUI.Borders.empty(AREA_GAP_TITLE, AREA_GAP, AREA_GAP_TITLE, AREA_GAP_TITLE));
        return panel;
    }

    /**
     * The data context is taken from the clicked icon, so the ignore actions obtain their project
     * from the component that hosts the popup.
     */
    private static void showActionsPopup(JComponent component, CodeReviewComment codeReviewComment) {
        // 创建操作组
        DefaultActionGroup actionGroup = new DefaultActionGroup();
        // 添加操作项
        actionGroup.add(new IgnoreCommentAction(codeReviewComment)); // 忽略当前评论
        // Both ignore actions receive the same comment object that this panel displays.
        actionGroup.add(new IgnoreAllCommentsAction(codeReviewComment)); // 忽略当前文件的所有评论

        // 创建弹出窗口
        JBPopup popup = JBPopupFactory.getInstance().createActionGroupPopup(
            null,
            actionGroup,
            DataManager.getInstance().getDataContext(component),
            JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
            true
        );
        // 显示弹出窗口
        popup.showUnderneathOf(component);
    }

    private JBScrollPane createContentPanel(CodeReviewComment codeReviewComment) {
        // The text comes from getResult().getContent(); it wraps at word boundaries and cannot be
        // edited.
        JTextArea commentTextArea = new JTextArea(codeReviewComment.getResult().getContent());
        commentTextArea.setWrapStyleWord(true);
        commentTextArea.setLineWrap(true);
        commentTextArea.setEditable(false);
        commentTextArea.setBackground(ColorUtils.getBackgroundColor());
        commentTextArea.setBorder(JBUI.Borders.empty(AREA_GAP, AREA_GAP, AREA_GAP, AREA_GAP));
        JBScrollPane scrollPane = new JBScrollPane(commentTextArea);
        // The border is removed so that the text area's own padding is the only visible spacing.
        scrollPane.setBorder(JBUI.Borders.empty(0, 0, 0, 0));
        return scrollPane;
    }

    private JBPanel createActionPanel(CodeReviewComment codeReviewComment) {
        JBPanel actionPanel = new JBPanel(new BorderLayout());
        actionPanel.setBackground(ColorUtils.getBackgroundColor());

        // A label styled as a link: blue text and a hand cursor, with a click handler that calls
        // fix on the listener.
        JBLabel actionLink = new JBLabel(LocaleManager.get("defect_inspection"));
        actionLink.setForeground(JBColor.BLUE);
        actionLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        actionLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                actionListener.fix(codeReviewComment);
            }
        });
        actionPanel.add(actionLink, BorderLayout.EAST);
        // The vote icons sit on the left (WEST) and the link on the right (EAST).
        JBPanel rightButtonPanel = createLeftOperationPanel(codeReviewComment);
        actionPanel.add(rightButtonPanel, BorderLayout.WEST);
        return actionPanel;
    }

    private JBPanel createLeftOperationPanel(CodeReviewComment codeReviewComment) {
        // Zero gaps in the FlowLayout; the space between the two icons comes from the left border
        // on the second label.
        JBPanel rightButtonPanel = new JBPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        rightButtonPanel.setBackground(ColorUtils.getBackgroundColor());
        JBLabel approveBt = new JBLabel();
        // The icon is chosen from isClickedUp when the panel is built, so a comment that already
        // received a vote reopens with that vote shown.
        approveBt.setIcon(codeReviewComment.isClickedUp() ? SdkIcons.COPILOT_CHAT_HELPFUL_SELECTED : SdkIcons.COPILOT_CHAT_HELPFUL);
        approveBt.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        approveBt.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // isClicked is one flag shared by both buttons, so a comment can take only one
                // vote. For example, clicking up sets clicked and clickedUp to true, and a later
                // down click returns at once.
                if(codeReviewComment.isClicked()) {
                    return;
                }
                // The flags are set before the listener is notified, so feedback sees the updated
                // state.
                codeReviewComment.setClickedUp(true);
                codeReviewComment.setClicked(true);
                if (actionListener != null) {
                    actionListener.feedback(codeReviewComment, true);
                }
                // 切换图标
                updateIcons(approveBt, codeReviewComment);
            }
        });
        JBLabel trampleBt = new JBLabel();
        // This left border supplies the spacing between the two vote icons.
        trampleBt.setBorder(JBUI.Borders.emptyLeft(AREA_GAP));
        trampleBt.setIcon(codeReviewComment.isClickedDown() ? SdkIcons.COPILOT_CHAT_UNHELPFUL_SELECTED : SdkIcons.COPILOT_CHAT_UNHELPFUL);
        trampleBt.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        trampleBt.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Uses the same once-only guard as the up button.
                if(codeReviewComment.isClicked()) {
                    return;
                }
                codeReviewComment.setClicked(true);
                codeReviewComment.setClickedDown(true);
                if (actionListener != null) {
                    actionListener.feedback(codeReviewComment, false);
                }
                // 切换图标
                trampleBt.setIcon(codeReviewComment.isClickedDown() ? SdkIcons.COPILOT_CHAT_UNHELPFUL_SELECTED : SdkIcons.COPILOT_CHAT_UNHELPFUL);
            }
        });
        rightButtonPanel.add(approveBt);
        rightButtonPanel.add(trampleBt);
        return rightButtonPanel;
    }


    /**
     * Re-reads isClickedUp on the event thread and sets the approve icon to match, then repaints
     * it.
     */
    private void updateIcons(JBLabel approveBt, CodeReviewComment codeReviewComment) {
        // 更新UI的逻辑
        SwingUtilities.invokeLater(() -> {
            // 切换图标
            approveBt.setIcon(codeReviewComment.isClickedUp() ? SdkIcons.COPILOT_CHAT_HELPFUL_SELECTED : SdkIcons.COPILOT_CHAT_HELPFUL);
            approveBt.repaint();
        });
    }

    /**
     * Can be called at any time before a click, because handlers read the field when clicked.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * fix is fired by the link; feedback is fired by the vote icons, with isUp true for up and
     * false for down.
     */
    public interface ActionListener {
        void fix(CodeReviewComment codeReviewComment);

        void feedback(CodeReviewComment codeReviewComment, boolean isUp);

    }
}
