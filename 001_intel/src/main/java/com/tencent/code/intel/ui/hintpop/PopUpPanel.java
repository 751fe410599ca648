/*
 * Builds the action bar shown over an inline completion preview. It holds accept-all,
 * accept-by-line, accept-by-word and cancel buttons whose titles include the shortcut text for the
 * matching action id. In lsp mode it also shows previous/next arrows with an index label, and
 * thumbs buttons when completion feedback is enabled. Clicks go to the ActionListener set by its
 * owner. updateDisplay recomputes the arrows and index from the current completion. It runs once
 * after construction, after each arrow click, and whenever the owner shows the panel.
 */
package com.tencent.code.intel.ui.hintpop;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.tencent.code.intel.apibridge.util.FusionActionUtils;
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
     * Shows the current position as "index/total " in lsp mode; it is only added to the row in
     * that mode.
     */
    private JBLabel indexLb;
    private JBPanel<?> totalPanel;
    private JButton leftBt;
    private JButton rightBt;
    private static final int TEXT_AREA_GAP = 5;
    private static final int TEXT_AREA_GAP_SHORT = 2;
    private static final int BUTTON_GAP = 16;
    private ActionListener actionListener;
    /**
     * Saved in initPanel so updateDisplay can find the selected editor later.
     */
    private Project project;
    // 语言服务补全：按插件自身的动作与补全结果展示
    private final boolean lsp;

    public PopUpPanel(Project project) {
        this(project, false);
    }

    public PopUpPanel(Project project, boolean lsp) {
        this.lsp = lsp;
        initPanel(project);
    }


    private void initPanel(Project project) {
        this.project = project;
        boolean isMac = PluginUtils.isMac();
        // === Wrap Panel ===
        totalPanel = new JBPanel();
        totalPanel.setBackground(ColorUtils.getBackgroundColor());
        totalPanel.setLayout(new BoxLayout(totalPanel, BoxLayout.PAGE_AXIS));
        totalPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // === Suggestion Panel ===
        JBPanel<?> suggestionPanel = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        suggestionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        suggestionPanel.setBackground(ColorUtils.getBackgroundColor());
        suggestionPanel.setBorder(BorderFactory.createEmptyBorder(TEXT_AREA_GAP, TEXT_AREA_GAP, TEXT_AREA_GAP, TEXT_AREA_GAP - 1));

        // Preferred width is the measured width of "2/2" plus 10 pixels, regardless of the current
        // text, so the row does not shift as the label changes.
        indexLb = new JBLabel("2/2 "){
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = ShortCutUtils.getTextLength("2/2") + 10;
                return size;
            }
        };
        indexLb.setForeground(ColorUtils.getTextColor());
        indexLb.setBackground(ColorUtils.getBackgroundColor());
        indexLb.setHorizontalAlignment(SwingConstants.CENTER);

        Icon leftIcon = SdkIcons.COPILOT_LEFT;
        leftBt = new HoverButton("", leftIcon, 0, e -> {
            if(actionListener != null) {
                actionListener.previous();
            }
            // After the listener moves to another solution, the label and arrow states are
            // refreshed on the UI thread.
            ThreadManager.getInstance().runUiThreadSave(this::updateDisplay);
        });
        Icon rightIcon = SdkIcons.COPILOT_RIGHT;
        rightBt = new HoverButton("", rightIcon, 0, e -> {
            if(actionListener != null) {
                actionListener.next();
            }
            ThreadManager.getInstance().runUiThreadSave(this::updateDisplay);
        });
        // lsp mode reads the shortcut of the plugin's own action by its class-name id; otherwise
        // the id comes from FusionActionUtils for the project. The localized tab label is passed
        // to getShortcutText as its second argument.
        String acceptActionId = lsp ? "com.tencent.code.intel.action.inlay.AcceptCompletionAction"
                : FusionActionUtils.getInternalActionId(project, "codingcopilot.completions.accept.all");
        String acceptTitle = LocaleManager.get("all_accept") + " (" + ShortCutUtils.getShortcutText(acceptActionId,  LocaleManager.get("tab")) + ")";
        JButton acceptShortBt = new HoverButton(acceptTitle, null, BUTTON_GAP, e -> {
            if(actionListener != null) {
                actionListener.accept();
            }
        });
        // Mac uses key symbols; elsewhere the text is built from the localized Ctrl and Alt names.
        String lineShort = isMac ? "⌃⌘→" : LocaleManager.get("ctrl") + " " + LocaleManager.get("alt") + " →";
        String lineActionId = lsp ? "com.tencent.code.intel.action.inlay.AcceptCompletionLineByLineAction"
                : FusionActionUtils.getInternalActionId(project, "codingcopilot.completions.accept.line");
        String lineAcceptTitle = LocaleManager.get("accept_by_line") + " (" + ShortCutUtils.getShortcutText(lineActionId, lineShort) + ")";
        JButton lineAcceptShortBt = new HoverButton(lineAcceptTitle, null, BUTTON_GAP, e -> {
            if(actionListener != null) {
                actionListener.line();
            }
        });
        String wordShort = isMac ? "⌘→":LocaleManager.get("ctrl") + " →";
        String wordActionId = lsp ? "com.tencent.code.intel.action.inlay.AcceptCompletionByWordAction"
                : FusionActionUtils.getInternalActionId(project, "codingcopilot.completions.accept.word");
        String wordAcceptTitle = LocaleManager.get("accept_by_word") + " (" + ShortCutUtils.getShortcutText(wordActionId,  wordShort) + ")";
        JButton wordAcceptShortBt = new HoverButton(wordAcceptTitle, null, BUTTON_GAP, e -> {
            if(actionListener != null) {
                actionListener.word();
            }
        });
        String cancelTitle = LocaleManager.get("cancel") + " (" + LocaleManager.get("esc") + ")";
        JButton cancelLbShortBt = new HoverButton(cancelTitle, null, BUTTON_GAP, e -> {
            if(actionListener != null) {
                actionListener.esc();
            }
        });

        JBLabel logoLb = new JBLabel("", SdkIcons.COPILOT_ACTIVATE, SwingConstants.LEFT);
        logoLb.setBorder(BorderFactory.createEmptyBorder(0, TEXT_AREA_GAP, 0, TEXT_AREA_GAP));
        JButton approveBt = new HoverButton(LocaleManager.get("approve"), SdkIcons.COPILOT_THUMBS_UP, BUTTON_GAP, e -> {
            if(actionListener != null) {
                actionListener.feedback(true);
            }
        });
        JButton trampleBt = new HoverButton(LocaleManager.get("trample"), SdkIcons.COPILOT_THUMBS_DOWN, BUTTON_GAP, e -> {
            if(actionListener != null) {
                actionListener.feedback(false);
            }
        });

        // Order in the row: logo, then arrows and index (lsp only), the four accept and cancel
        // buttons, then feedback buttons only when lsp and the product flag are both on.
        suggestionPanel.add(logoLb);
        if (lsp) {
            suggestionPanel.add(leftBt);
            suggestionPanel.add(indexLb);
            suggestionPanel.add(rightBt);
        }
        suggestionPanel.add(acceptShortBt);
        suggestionPanel.add(lineAcceptShortBt);
        suggestionPanel.add(wordAcceptShortBt);
        suggestionPanel.add(cancelLbShortBt);
        if (lsp && ProductService.getInstance().isCompletionFeedbackEnabled()) {
            suggestionPanel.add(approveBt);
            suggestionPanel.add(trampleBt);
        }
        // A 5-pixel strut adds trailing space after the last button.
        suggestionPanel.add(Box.createHorizontalStrut(5));
        totalPanel.add(suggestionPanel);

        addToTop(totalPanel);
        // Deferred to the event queue so the initial arrow and index state is computed after
        // construction has finished.
        ApplicationManager.getApplication().invokeLater(this::updateDisplay);
    }



    /**
     * Both arrows start disabled and are enabled only in lsp mode, when the caret is not in
     * part-accept mode and the completion index is in range. With index 0 of 3 the label reads
     * "1/3 ", left stays disabled and right is enabled. With index 2 of 3 it reads "3/3 " and only
     * left is enabled.
     */
    public void updateDisplay() {
        //暂时只支持一种补提推荐
        leftBt.setEnabled(false);
        rightBt.setEnabled(false);
        if (!lsp) {
            return;
        }
        // With no selected editor, the part-accept check is skipped and the completion is still
        // read.
        Editor editor = CopilotEditorUtils.getSelectEditor(project);
        if (editor != null) {
            int offset = editor.getCaretModel().getPrimaryCaret().getOffset();
            // In part-accept mode, both arrows stay disabled and the label keeps its previous
            // text.
            if (GFCopilotService.getInstance().isPartAcceptMode(project, offset)) {
                return;
            }
        }
        CompletionRpcResponse.Completion completion = CompletionUtils.getCompletion();
        if (completion != null) {
            int index = completion.getIndex();
            // An out-of-range index leaves the arrows disabled and the label unchanged.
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

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Callbacks for the bar's buttons, called on the Swing event thread; feedback gets true for
     * the thumbs-up button and false for thumbs-down.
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
