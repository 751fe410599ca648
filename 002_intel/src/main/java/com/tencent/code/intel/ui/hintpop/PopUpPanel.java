/*
 * Builds the hint toolbar. It holds a logo, previous and next arrows around a solution index
 * label, buttons for accepting all, by line or by word, a cancel button, and optional approve and
 * trample buttons. Each button forwards to the ActionListener that the owner sets; until one is
 * set, clicks do nothing. updateDisplay syncs the label and the enabled state of the arrows with
 * the current completion. It runs once after construction through invokeLater, after each arrow
 * click, and whenever the owner calls it before showing the panel.
 */
package com.tencent.code.intel.ui.hintpop;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.tencent.code.intel.bean.response.Rpc.CompletionRpcResponse;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.pane.HoverButton;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.CompletionUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.ShortCutUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class PopUpPanel extends BorderLayoutPanel {
    /**
     * Shows the one-based solution position and the total, such as "2/3 ".
     */
    private JBLabel indexLb;
    private JBPanel<?> totalPanel;

    private JButton leftBt;
    private JButton rightBt;

    private static final int TEXT_AREA_GAP = 5;
    private static final int TEXT_AREA_GAP_SHORT = 2;
    private static final int BUTTON_GAP = 16;

    private PopUpPanel.ActionListener actionListener;
    /**
     * Used only by updateDisplay to find the selected editor and check part-accept mode.
     */
    private Project project;

    public PopUpPanel(Project project) {
        initPanel(project);
    }

    //初始化Panel
    private void initPanel(Project project) {
        this.project = project;
        boolean isMac = PluginUtils.isMac();

        //整体容器
        totalPanel = new JBPanel<>();
        totalPanel.setBackground(ColorUtils.getBackgroundColor());
        totalPanel.setLayout(new BoxLayout(totalPanel, BoxLayout.PAGE_AXIS));
        totalPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        //建议容器，逻辑画板以及按钮容器
        JBPanel<?> suggestionPanel = new JBPanel<>(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // 计算四个边的补白
        suggestionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        suggestionPanel.setBackground(ColorUtils.getBackgroundColor());
        // Empty padding on all four sides, with the right side set apart from the shared gap.
        suggestionPanel.setBorder(BorderFactory.createEmptyBorder(TEXT_AREA_GAP, TEXT_AREA_GAP,
                TEXT_AREA_GAP, 4));

        //建议指数显示标签
        indexLb = new JBLabel("2/2 ") {
            // The width is fixed at the measured length of "2/2" plus 10 pixels, whatever text the
            // label holds, so the buttons after it stay in place as the index changes.
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                int padding = ShortCutUtils.getTextLength("2/2") + 10;
                size.width = padding;
                return size;
            }
        };
        indexLb.setForeground(ColorUtils.getTextColor());
        indexLb.setBackground(ColorUtils.getBackgroundColor());
        indexLb.setHorizontalAlignment(SwingConstants.CENTER);
        //auto-complete向左的按钮
        Icon leftIcon = SdkIcons.COPILOT_LEFT;
        // Runs previous first, then queues updateDisplay on the UI thread so the label and arrows
        // reflect the newly selected solution.
        leftBt = new HoverButton("", leftIcon, 0, e -> {
            if (actionListener != null) {
                actionListener.previous();
            }
            ThreadManager.getInstance().runUiThreadSave(this::updateDisplay);
        });


        //auto-complete向右的按钮
        Icon rightIcon = SdkIcons.COPILOT_RIGHT;
        // Same order as the left arrow: move to the next solution, then queue a refresh.
        rightBt = new HoverButton("", rightIcon, 0, e -> {
            if (actionListener != null) {
                actionListener.next();
            }
            ThreadManager.getInstance().runUiThreadSave(this::updateDisplay);
        });

        // The title is the localized label followed by the text ShortCutUtils returns for this
        // action id, with the localized tab text passed along.
        String acceptTitle = LocaleManager.get("all_accept") + " (" + ShortCutUtils.getShortcutText("com.tencent.code.intel.action.inlay.AcceptCompletionAction",
                LocaleManager.get("tab"))
                + ")";
        JButton acceptShortBt = new HoverButton(acceptTitle, null, BUTTON_GAP, e -> {
            if (actionListener != null) {
                actionListener.accept();
            }
        });
        // 逐行接收
        String lineShort = isMac ? "⌃⌘→" : (LocaleManager.get("ctrl") + " " + LocaleManager.get("alt") + " " + "→");
        String lineAcceptTitle = LocaleManager.get("accept_by_line") + " (" + ShortCutUtils.getShortcutText("com.tencent.code.intel.action.inlay.AcceptCompletionLineByLineAction",
                lineShort)
                + ")";
        JButton lineAcceptShortBt = new HoverButton(lineAcceptTitle, null, BUTTON_GAP, e -> {
            if (actionListener != null) {
                actionListener.line();
            }
        });
        // 逐字接收
        String wordShort = isMac ? "⌘→" : (LocaleManager.get("ctrl") + " " + "→");
        String wordAcceptTitle = LocaleManager.get("accept_by_word") + " (" + ShortCutUtils.getShortcutText("com.tencent.code.intel.action.inlay.AcceptCompletionByWordAction",
                wordShort)
                + ")";
        JButton wordAcceptShortBt = new HoverButton(wordAcceptTitle, null, BUTTON_GAP, e -> {
            if (actionListener != null) {
                actionListener.word();
            }
        });

        // Unlike the accept buttons, the cancel title uses no keymap lookup and always shows the
        // localized esc text.
        String cancelTitle = LocaleManager.get("cancel") + " (" + LocaleManager.get("esc") + ")";
        JButton cancelLbShortBt = new HoverButton(cancelTitle, null, BUTTON_GAP, e -> {
            if (actionListener != null) {
                actionListener.esc();
            }
        });


        //auto-complete Logo
        JBLabel logoLb = new JBLabel("", SdkIcons.COPILOT_ACTIVATE, SwingConstants.LEFT);
        logoLb.setBorder(BorderFactory.createEmptyBorder(0, TEXT_AREA_GAP, 0, TEXT_AREA_GAP));


        // 赞和踩
        JButton approveBt = new HoverButton(LocaleManager.get("approve"), SdkIcons.COPILOT_THUMBS_UP, BUTTON_GAP,
                e -> {
                    if (actionListener != null) {
                        actionListener.feedback(true);
                    }
                });
        JButton trampleBt = new HoverButton(LocaleManager.get("trample"), SdkIcons.COPILOT_THUMBS_DOWN, BUTTON_GAP,
                e -> {
                    if (actionListener != null) {
                        actionListener.feedback(false);
                    }
                });

        //添加UI
        suggestionPanel.add(logoLb);
        suggestionPanel.add(leftBt);
        suggestionPanel.add(indexLb);
        suggestionPanel.add(rightBt);
        suggestionPanel.add(acceptShortBt);
        suggestionPanel.add(lineAcceptShortBt);
        suggestionPanel.add(wordAcceptShortBt);
        suggestionPanel.add(cancelLbShortBt);
        // The feedback buttons are always created but are added to the panel only when the product
        // enables completion feedback.
        if (ProductService.getInstance().isCompletionFeedbackEnabled()) {
            suggestionPanel.add(approveBt);
            suggestionPanel.add(trampleBt);
        }
        // 设置一个仅有宽度的固定区域
        suggestionPanel.add(Box.createHorizontalStrut(TEXT_AREA_GAP));
        totalPanel.add(suggestionPanel);

        addToTop(totalPanel);
        // The initial refresh is queued, so the arrows start disabled until the event queue runs
        // it.
        ApplicationManager.getApplication().invokeLater(this::updateDisplay);
    }


    /**
     * Both arrows are disabled first, so every early return leaves them disabled. In part-accept
     * mode at the caret, or with an index outside the solution list, the label also keeps its old
     * text. With index 1 of 3 solutions the label becomes "2/3 " and both arrows are enabled; with
     * index 0 only the right arrow is enabled; with index 2 only the left arrow is.
     */
    public void updateDisplay() {
        leftBt.setEnabled(false);
        rightBt.setEnabled(false);
        Editor editor = CopilotEditorUtils.getSelectEditor(project);
        if (editor != null) {
            int offset = editor.getCaretModel().getPrimaryCaret().getOffset();
            if (GFCopilotService.getInstance().isPartAcceptMode(project, offset)) {
                return;
            }
        }

        CompletionRpcResponse.Completion completion = CompletionUtils.getCompletion();
        if (completion != null) {
            int index = completion.getIndex();
            if (index < 0 || completion.getSolutions().size() <= index) {
                return;
            }
            indexLb.setText((index + 1) + "/" + completion.getSolutions().size() + " ");
            if (index > 0) {
                leftBt.setEnabled(true);
            }

            if (completion.getSolutions().size() - 1 > index) {
                rightBt.setEnabled(true);
            }


        }
    }

    /**
     * Replaces any earlier listener; the button lambdas read this field at click time, so a
     * listener set after construction still takes effect.
     */
    public void setActionListener(PopUpPanel.ActionListener actionListener) {
        this.actionListener = actionListener;
    }


    /**
     * One callback per toolbar button; feedback receives true from the approve button and false
     * from the trample button.
     */
    public interface ActionListener {
        void next();

        void previous();

        void line();

        void word();

        void esc();

        void accept();

        void feedback(boolean good);
    }
}
