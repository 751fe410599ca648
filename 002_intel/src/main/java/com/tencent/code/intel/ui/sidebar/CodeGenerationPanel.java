/*
 * Shows one code completion in a sidebar, lets the user page through its alternative solutions and
 * accept one, and collects approve ("share") or trample feedback about it. The constructor builds
 * everything once. A code panel holds the header with the index label and arrows, a read-only
 * completion pane and the approve/trample buttons, and below them a slot that switchPanel fills
 * with exactly one of the tips, share or question panels. A separate history panel takes the code
 * panel's place at the top when the history link is clicked. completeChange is the entry point: it
 * stores the completion and its isCurrent flag, resets every widget, renders the selected solution
 * and then enables feedback. The completion's index is the shared state that the arrows change and
 * updateDisplay reads. Navigation and accept go out through SwitchListener only when isCurrent is
 * set; feedback goes out through TrampleListener and ApproveListener, silent from the main buttons
 * and non-silent from the submit buttons.
 */
package com.tencent.code.intel.ui.sidebar;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.tencent.code.intel.bean.response.Rpc.CompletionRpcResponse;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.pane.CopilotScrollPane;
import com.tencent.code.intel.ui.pane.MultiComboBox;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.CompletionUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.http.util.TextUtils;

/**
 * Extends BorderLayoutPanel so that either the code panel or the history panel can be installed as
 * the single top component with addToTop.
 */
@Deprecated
public class CodeGenerationPanel extends BorderLayoutPanel {

    /**
     * Shows the 1-based position and the solution count, such as "2/3 ", and goes back to "0/0 "
     * on reset.
     */
    private JBLabel indexLb;
    /**
     * The tips, share and question panels swapped by switchPanel; at most one of them sits in
     * codePanel at a time.
     */
    private JBPanel<?> questionAreaPanel;
    private JBPanel<?> tipsPanel;
    private JBPanel<?> sharePn;
    /**
     * Read-only pane holding the insert text of the selected solution; onShare sends its text as
     * the completion text.
     */
    private CopilotScrollPane completionEditPane;
    private CopilotScrollPane questionEditPane;
    private CopilotScrollPane expectEditPane;
    private CopilotScrollPane shareEditPane;
    /**
     * Read by onTrample and mapped to FeedbackTypeCode values; reset clears all four.
     */
    private JBCheckBox adviceErrCb;
    private JBCheckBox noHelpCb;
    private JBCheckBox adviceOverCb;
    private JBCheckBox adviceLimitCb;

    private JTextPane tipsContent;
    private JBPanel<?> codePanel;

    private JBPanel<?> historyPanel;

    /**
     * Each stays null until its setter is called, and every call site checks for null, so the
     * matching actions do nothing without a listener.
     */
    private TrampleListener trampleListener;
    private ApproveListener approveListener;
    private SwitchListener switchListener;

    /**
     * Holds business-area display names; onShare maps the selected names back to area keys.
     */
    private MultiComboBox multiComboBox;

    private JButton trampleBt;
    private JButton approveBt;
    private JButton leftBt;
    private JButton rightBt;
    private JButton acceptBt;

    /**
     * Localized strings looked up once per instance, when the panel is constructed.
     */
    private String DEFAULT_COMPLETE = LocaleManager.get("fill_in_after_completion");
    private String LOADING_COMPLETE = LocaleManager.get("thinking_wait");
    private String DEFAULT_TIPS = LocaleManager.get("input_your_advice_for_completion");
    private String EXPECT_TIPS = LocaleManager.get("expect_for_completion");
    private String DEFAULT_SHARE_HINT = LocaleManager.get("share_tips_hint");
    private static final int TEXT_AREA_GAP = 5;

    /**
     * When true, the next reset shows the loading text in the completion pane and clears the flag,
     * so it affects a single reset only.
     */
    private boolean isReComplete; // 是否为重新补全

    /**
     * Font height of the header label text; the arrow buttons use twice this value as their
     * preferred width.
     */
    private int lineHeight;

    /**
     * The completion on display, whose index selects the shown solution; isCurrent decides whether
     * navigation and accept notify switchListener.
     */
    private CompletionRpcResponse.Completion completion;
    private boolean isCurrent;

    private CompletionHistoryPanel completionHistoryPanel;

    public CodeGenerationPanel(Project project) {
        super();
        initPanel(project);
    }

    /**
     * codePanel must exist before updateTips, because switchPanel adds to it and removes
     * tipsPanel, sharePn and questionAreaPanel from it. The history panel is built here but not
     * shown.
     */
    private void initPanel(Project project) {
        setBorder(JBUI.Borders.empty(10));

        codePanel = getCodeJBPanel(project);
        historyPanel = getHistoryJBPanel(project);
        addToTop(codePanel);
        updateTips("", "");
    }

    /**
     * Wraps CompletionHistoryPanel in a vertical panel; its select and back callbacks swap the
     * code panel back in.
     */
    private JBPanel<?> getHistoryJBPanel(Project project) {
        JBPanel<?> historyPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        historyPanel.setLayout(new BoxLayout(historyPanel, BoxLayout.PAGE_AXIS));
        historyPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        completionHistoryPanel = new CompletionHistoryPanel(project);
        completionHistoryPanel.setOnItemSelectListener(new CompletionHistoryPanel.OnItemSelectListener() {
            @Override
            public void onItemSelect(CompletionRpcResponse.Completion item) {
                // Marks the picked history item as current when any of its solution ids equals a
                // non-empty solution id of the live completion from CompletionUtils. For example,
                // live ids {a, b} and item ids {b} give true, and item ids {c} give false.
                boolean isCurrent = false; // 是否为当前补全
                // 判断选中的是否为当前补全
                CompletionRpcResponse.Completion completion = CompletionUtils.getCompletion();
                if (completion != null && !CollectionUtils.isEmpty(completion.getCompletions())) {
                    for (CompletionRpcResponse.Completion.Solution solution : completion.getSolutions()) {
                        // Solutions with an empty id are skipped so two blank ids never count as a
                        // match.
                        if (TextUtils.isEmpty(solution.getId())) {
                            continue;
                        }
                        for (CompletionRpcResponse.Completion.Solution solutionCurrent : item.getSolutions()) {
                            if (solution.getId().equals(solutionCurrent.getId())) {
                                isCurrent = true;
                                break;
                            }
                        }
                    }
                }
                // Restores the code panel first, then renders the item with showFeedback and good
                // both true, which clicks approve and opens the share form if the item has
                // solutions.
                onBack();
                completeChange(true, true, item, isCurrent);
            }

            @Override
            public void onBack() {
                // Replaces whatever top component is shown (the history panel) with the code
                // panel; revalidate and repaint are needed because the component tree changed.
                removeAll();
                addToTop(codePanel);
                revalidate();
                repaint();
            }
        });

        historyPanel.add(completionHistoryPanel);

        return historyPanel;
    }

    /**
     * Build order matters: getAdvicePanel creates the arrows, accept button and index label, and
     * getFeedbackActionPanel creates approveBt and trampleBt before the forms whose submit
     * handlers use them. The share, question and tips panels are only built here; switchPanel
     * later adds one of them below the feedback buttons.
     */
    private JBPanel<?> getCodeJBPanel(Project project) {
        JBLabel labsLb = new JBLabel(LocaleManager.get("prompt_optimization"));
        // Measured before the arrow buttons are laid out, so their overridden preferred width uses
        // a real font height rather than zero.
        lineHeight = labsLb.getFontMetrics(labsLb.getFont()).getHeight();

        JBPanel<?> codePanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        codePanel.setLayout(new BoxLayout(codePanel, BoxLayout.PAGE_AXIS));
        codePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        JBPanel<?> suggestionPanel = getAdvicePanel(project);
        completionEditPane = getCopilotScrollPane(project, DEFAULT_COMPLETE, false);
        JBPanel<?> feedbackBTPanel = getFeedbackActionPanel();
        sharePn = getSharePanel(project);
        questionAreaPanel = getQuestionAreaPanel(project);
        tipsPanel = getTipsPanel(project);

        codePanel.add(suggestionPanel);
        codePanel.add(completionEditPane.getComponent());
        codePanel.add(Box.createVerticalStrut(10));
        codePanel.add(feedbackBTPanel);
        return codePanel;
    }

    /**
     * editaEnable is false for the completion pane, so users cannot edit suggestions, and true for
     * the feedback input panes.
     */
    private CopilotScrollPane getCopilotScrollPane(Project project, String hint, boolean editaEnable) {
        CopilotScrollPane copilotScrollPane = new CopilotScrollPane(hint, project);
        copilotScrollPane.setEditable(editaEnable);
        copilotScrollPane.getComponent().setAlignmentX(Component.LEFT_ALIGNMENT);
        return copilotScrollPane;
    }

    /**
     * Builds a header holding only the history link on its east side, with the same click
     * behaviour as the link in getAdvicePanel, and remeasures lineHeight from the same label text.
     */
    private JBPanel<?> getPromptPanel(Project project) {
        JBPanel<?> promptPanel = new JBPanel<>(new BorderLayout()).withBackground(ColorUtils.getBackgroundColor());
        promptPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        JBLabel labsLb = new JBLabel(LocaleManager.get("prompt_optimization"));

        LinkLabel<String> historyLb = new LinkLabel<>(LocaleManager.get("history"), null);
        historyLb.setBorder(JBUI.Borders.empty(3));
        historyLb.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Swaps the whole content to the history panel and reloads its model before
                // revalidating, so the list reflects completions shown so far.
                removeAll();
                addToTop(historyPanel);
                // load model
                completionHistoryPanel.updateModel();
                revalidate();
                repaint();
            }
        });
        historyLb.setToolTipText(LocaleManager.get("history"));
        labsLb.setForeground(ColorUtils.getTextColor());
        lineHeight = labsLb.getFontMetrics(labsLb.getFont()).getHeight();
        promptPanel.add(historyLb, BorderLayout.EAST);
        return promptPanel;
    }

    private JBPanel<?> getAdvicePanel(Project project) {
        JBPanel<?> suggestionRootPanel = new JBPanel<>(new BorderLayout()).withBackground(ColorUtils.getBackgroundColor());
        suggestionRootPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // History link of the live header; clicking it replaces the code panel with the history
        // panel and reloads the history model.
        LinkLabel<String> historyLb = new LinkLabel<>(LocaleManager.get("history"), null);
        historyLb.setBorder(JBUI.Borders.empty(3));
        historyLb.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                removeAll();
                addToTop(historyPanel);
                // load model
                completionHistoryPanel.updateModel();
                revalidate();
                repaint();
            }
        });
        historyLb.setToolTipText(LocaleManager.get("history"));

        suggestionRootPanel.add(historyLb, BorderLayout.EAST);

        // Left-aligned flow with no horizontal gap and a 5px vertical gap keeps the label, index,
        // arrows and accept button packed together.
        JBPanel<?> suggestionPanel = new JBPanel<>(new FlowLayout(FlowLayout.LEFT, 0, 5)).withBackground(ColorUtils.getBackgroundColor());
        suggestionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        JBLabel suggestion = new JBLabel(LocaleManager.get("completion")
                + " ");
        suggestion.setForeground(ColorUtils.getTextColor());
        indexLb = new JBLabel("0/0 ");
        indexLb.setForeground(ColorUtils.getTextColor());
        // Height comes from the default preferred size and width is forced to two line heights;
        // with lineHeight 16 the button is 32px wide.
        leftBt = new JButton("", SdkIcons.COPILOT_LEFT) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = lineHeight * 2;
                return size;
            }
        };
        // Disabled until updateDisplay enables it, based on the current index.
        leftBt.setEnabled(false);
        leftBt.setForeground(ColorUtils.getTextColor());
        leftBt.setBackground(ColorUtils.getBackgroundColor());
        // Steps back only while the index is above 0 and re-renders. switchListener hears about it
        // only for the current completion, so browsing a history item changes the display alone.
        leftBt.addActionListener(e -> {
            if (completion == null) {
                return;
            }
            int index = completion.getIndex();
            if (index > 0) {
                completion.setIndex(index - 1);
                updateDisplay();
                if (switchListener != null && isCurrent) {
                    switchListener.doSwitch(false, false, completion);
                }
            }
        });
        rightBt = new JButton("", SdkIcons.COPILOT_RIGHT) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = lineHeight * 2;
                return size;
            }
        };
        rightBt.setEnabled(false);
        rightBt.setForeground(ColorUtils.getTextColor());
        rightBt.setBackground(ColorUtils.getBackgroundColor());

        // Steps forward while the index is below the last one. With 3 solutions, index 1 becomes 2
        // and updateDisplay then disables this button.
        rightBt.addActionListener(e -> {
            if (completion == null) {
                return;
            }
            int index = completion.getIndex();
            if (index < completion.getSolutions().size() - 1) {
                completion.setIndex(index + 1);
                updateDisplay();
                if (switchListener != null && isCurrent) {
                    switchListener.doSwitch(false, true, completion);
                }
            }
        });
        acceptBt = new JButton(LocaleManager.get("accept"));
        acceptBt.setEnabled(false);
        acceptBt.setForeground(ColorUtils.getTextColor());
        acceptBt.setBackground(ColorUtils.getBackgroundColor());
        // Sends accept=true with the completion whose index points at the shown solution; it fires
        // only for the current completion and is enabled only when the shown insert text is
        // non-empty.
        acceptBt.addActionListener(e -> {
            if (switchListener != null && isCurrent) {
                switchListener.doSwitch(true, false, completion);
            }
        });
        suggestionPanel.add(suggestion);
        suggestionPanel.add(indexLb);
        suggestionPanel.add(leftBt);
        suggestionPanel.add(rightBt);
        suggestionPanel.add(acceptBt);

        suggestionRootPanel.add(suggestionPanel, BorderLayout.WEST);
        return suggestionRootPanel;
    }

    private JBPanel<?> getFeedbackActionPanel() {
        trampleBt = new JButton(LocaleManager.get("trample"));
        trampleBt.setEnabled(false);
        trampleBt.setForeground(ColorUtils.getTextColor());
        trampleBt.setBackground(ColorUtils.getBackgroundColor());
        // Sends silent trample feedback with the current checkbox state first, then opens the
        // question form so the user can add details.
        trampleBt.addActionListener(e -> {
            onTrample(true);
            switchPanel(questionAreaPanel);
        });
        approveBt = new JButton(LocaleManager.get("approve"));
        approveBt.setEnabled(false);
        approveBt.setForeground(ColorUtils.getTextColor());
        approveBt.setBackground(ColorUtils.getBackgroundColor());
        // Sends silent approve feedback first, then opens the share form for an optional
        // description and areas.
        approveBt.addActionListener(e -> {
            onShare(true);
            switchPanel(sharePn);
        });
        // One row with two equal cells: approve on the left, trample on the right.
        JBPanel<?> feedbackBTPanel = new JBPanel<>(new GridLayout(1, 2)).withBackground(ColorUtils.getBackgroundColor());
        feedbackBTPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        feedbackBTPanel.add(approveBt);
        feedbackBTPanel.add(trampleBt);
        return feedbackBTPanel;
    }

    private JBPanel<?> getTipsPanel(Project project) {
        JBPanel<?> tipsPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        tipsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        tipsPanel.setLayout(new BoxLayout(tipsPanel, BoxLayout.Y_AXIS));
        tipsContent = new JTextPane();
        HTMLEditorKit kit = new HTMLEditorKit();
        StyleSheet styleSheet = kit.getStyleSheet();
        // Tip text is drawn 2 units smaller than the label font, so a 13-point label gives 11px;
        // pre-wrap lets long preformatted lines wrap.
        styleSheet.addRule("body {text-align: center;" + "font-size: " + (JBUI.Fonts.label().getSize() - 2) + "px}");
        styleSheet.addRule("pre { white-space: pre-wrap}");
        tipsContent.setEditorKit(kit);
        tipsContent.setContentType("text/html");
        // Links are opened only on activation (click), not on hover enter or exit events.
        tipsContent.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                URLUtils.browse(e.getURL().toString());
            }
        });
        // A JEditorPane fires hyperlink events only when it is not editable, so this is needed for
        // the links to work.
        tipsContent.setEditable(false);
        tipsContent.setOpaque(false);
        tipsContent.setForeground(ColorUtils.getTextColor());
        tipsPanel.add(Box.createVerticalStrut(5));
        tipsPanel.add(tipsContent);
        return tipsPanel;
    }

    /**
     * Maps the selected display names back to area keys, in enum declaration order rather than
     * selection order. An empty selection gives an empty array, and a missing completion gives an
     * empty prompt.
     */
    private void onShare(boolean silence) {
        if (approveListener != null) {
            String[] selectNames = multiComboBox.getSelectedValues();
            ArrayList<String> selectKeys = new ArrayList<String>();
            for (Constant.BUSINESS_AREA area : Constant.BUSINESS_AREA.values()) {
                for (String name : selectNames) {
                    if (area.name.equals(name)) {
                        selectKeys.add(area.key);
                    }
                }
            }
            String prompt = completion == null ? "" : completion.getPrompt();

            // Sends the displayed completion text and the user's share text; silence is true from
            // the approve button and false from the share submit.
            approveListener.onApprove(silence, prompt, completionEditPane.getText(), shareEditPane.getText(), selectKeys.toArray(new String[selectKeys.size()]), completion);
        }
    }

    /**
     * Collects the checked feedback codes in a fixed order (wrong, no help, too long, incomplete).
     * For example, checking only the first and last gives [wrong_suggestion,
     * incomplete_suggestion].
     */
    private void onTrample(boolean silence) {
        if (trampleListener != null) {
            ArrayList<String> types = new ArrayList<String>();
            if (adviceErrCb.isSelected()) {
                types.add(FeedbackTypeCode.WRONG_SUGGESTION.getContent());
            }
            if (noHelpCb.isSelected()) {
                types.add(FeedbackTypeCode.NO_HELP.getContent());
            }
            if (adviceOverCb.isSelected()) {
                types.add(FeedbackTypeCode.TOO_LONG_SUGGESTION.getContent());
            }
            if (adviceLimitCb.isSelected()) {
                types.add(FeedbackTypeCode.INCOMPLETE_SUGGESTION.getContent());
            }
            String prompt = completion == null ? "" : completion.getPrompt();

            trampleListener.onTrample(silence, prompt, questionEditPane.getText(), expectEditPane.getText(), types, completion);
        }
    }

    /**
     * Share form: description label, free-text pane, business-area multi-select and a submit
     * button, stacked vertically with 10px struts.
     */
    private JBPanel<?> getSharePanel(Project project) {
        JBPanel<?> sharePn = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        sharePn.setAlignmentX(Component.LEFT_ALIGNMENT);
        sharePn.setLayout(new BoxLayout(sharePn, BoxLayout.Y_AXIS));

        shareEditPane = getCopilotScrollPane(project, DEFAULT_SHARE_HINT, true);

        ArrayList<String> areas = new ArrayList<String>();
        for (Constant.BUSINESS_AREA area : Constant.BUSINESS_AREA.values()) {
            areas.add(area.name);
        }
        multiComboBox = new MultiComboBox(areas.toArray(new String[areas.size()]), LocaleManager.get("choose_area"));
        // The result callback is empty; the selection is read on demand in onShare.
        multiComboBox.setOnResult(values -> {
        });
        multiComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        JButton commitBt = new JButton(LocaleManager.get("submit"));
        commitBt.setForeground(ColorUtils.getTextColor());
        commitBt.setBackground(ColorUtils.getBackgroundColor());
        // Disables the approve button before sending so it cannot be triggered again until the
        // next reset restores it.
        commitBt.addActionListener(e -> {
            approveBt.setEnabled(false);
            onShare(false);
        });
        commitBt.setAlignmentX(Component.LEFT_ALIGNMENT);
        JBLabel describeLb = new JBLabel(LocaleManager.get("approve_title"));
        describeLb.setForeground(ColorUtils.getTextColor());
        sharePn.add(Box.createVerticalStrut(10));
        sharePn.add(describeLb);
        sharePn.add(Box.createVerticalStrut(10));
        sharePn.add(shareEditPane.getComponent());
        sharePn.add(Box.createVerticalStrut(10));
        sharePn.add(multiComboBox);
        sharePn.add(Box.createVerticalStrut(10));
        sharePn.add(commitBt);
        sharePn.add(Box.createVerticalStrut(10));
        return sharePn;
    }

    /**
     * Trample form: problem description, four reason checkboxes, expected-completion text and a
     * submit button.
     */
    private JBPanel<?> getQuestionAreaPanel(Project project) {
        JBPanel<?> questionAreaPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        questionAreaPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        questionAreaPanel.setLayout(new BoxLayout(questionAreaPanel, BoxLayout.Y_AXIS));
        questionEditPane = getCopilotScrollPane(project, DEFAULT_TIPS, true);
        expectEditPane = getCopilotScrollPane(project, EXPECT_TIPS, true);
        // Four equal columns, one per reason checkbox.
        JBPanel<?> switchPanel = new JBPanel<>(new GridLayout(1, 4)).withBackground(ColorUtils.getBackgroundColor());
        switchPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        adviceErrCb = new JBCheckBox(LocaleManager.get("complete_error"), false);
        adviceErrCb.setForeground(ColorUtils.getTextColor());
        adviceErrCb.setBackground(ColorUtils.getBackgroundColor());
        noHelpCb = new JBCheckBox(LocaleManager.get("no_help"), false);
        noHelpCb.setForeground(ColorUtils.getTextColor());
        noHelpCb.setBackground(ColorUtils.getBackgroundColor());
        adviceOverCb = new JBCheckBox(LocaleManager.get("complete_over"), false);
        adviceOverCb.setForeground(ColorUtils.getTextColor());
        adviceOverCb.setBackground(ColorUtils.getBackgroundColor());
        adviceLimitCb = new JBCheckBox(LocaleManager.get("complete_limit"), false);
        adviceLimitCb.setForeground(ColorUtils.getTextColor());
        adviceLimitCb.setBackground(ColorUtils.getBackgroundColor());
        JBPanel<?> commitPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        JButton commitBt = new JButton(LocaleManager.get("submit"));
        commitPanel.add(commitBt);
        commitBt.setForeground(ColorUtils.getTextColor());
        commitBt.setBackground(ColorUtils.getBackgroundColor());
        commitBt.addActionListener(e -> {
            // A question that is empty or only whitespace shows an error dialog and sends nothing;
            // the expected text may be empty.
            if (TextUtils.isBlank(questionEditPane.getText())) {
                Messages.showMessageDialog(project, LocaleManager.get("question_describe_no_empty"), LocaleManager.get("advice_feedback"), Messages.getErrorIcon());
                return;
            }
            // Disables the trample button until the next reset, then sends non-silent trample
            // feedback.
            trampleBt.setEnabled(false);
            onTrample(false);
        });
        switchPanel.add(adviceErrCb);
        switchPanel.add(noHelpCb);
        switchPanel.add(adviceOverCb);
        switchPanel.add(adviceLimitCb);

        questionAreaPanel.add(Box.createVerticalStrut(10));
        JBLabel describeLb = new JBLabel(LocaleManager.get("question_describe"));
        describeLb.setForeground(ColorUtils.getTextColor());
        JBLabel expectLb = new JBLabel(LocaleManager.get("expect_completion"));
        expectLb.setForeground(ColorUtils.getTextColor());
        questionAreaPanel.add(describeLb);
        questionAreaPanel.add(Box.createVerticalStrut(10));
        questionAreaPanel.add(questionEditPane.getComponent());
        questionAreaPanel.add(Box.createVerticalStrut(5));
        questionAreaPanel.add(switchPanel);
        questionAreaPanel.add(Box.createVerticalStrut(10));
        questionAreaPanel.add(expectLb);
        questionAreaPanel.add(Box.createVerticalStrut(10));
        questionAreaPanel.add(expectEditPane.getComponent());
        questionAreaPanel.add(Box.createVerticalStrut(10));
        questionAreaPanel.add(commitBt);
        questionAreaPanel.add(Box.createVerticalStrut(20));
        return questionAreaPanel;
    }

    /**
     * Returns every widget to its initial state and puts the empty tips panel back into the lower
     * slot, which closes any open form; completeChange calls it before rendering a new completion.
     */
    public void reset() {
        adviceErrCb.setSelected(false);
        noHelpCb.setSelected(false);
        adviceOverCb.setSelected(false);
        adviceLimitCb.setSelected(false);

        leftBt.setEnabled(false);
        rightBt.setEnabled(false);
        acceptBt.setEnabled(false);

        indexLb.setText("0/0 ");

        shareEditPane.reset();
        updateTips("", "");
        approveBt.setEnabled(false);
        approveBt.setText(LocaleManager.get("approve"));
        trampleBt.setEnabled(false);
        trampleBt.setText(LocaleManager.get("trample"));
        multiComboBox.setSelectValues(null);

        questionEditPane.reset();
        expectEditPane.reset();
        completionEditPane.reset();
        // Applied after completionEditPane.reset so the loading text is what remains in the pane.
        if(isReComplete) {
            completionEditPane.setText(LOADING_COMPLETE);
            isReComplete = false;
        }

        codePanel.updateUI();
    }

    /**
     * showFeedback and good decide whether, after rendering, approve (good) or trample is clicked
     * automatically. If there is no completion or it has no solutions, updateDisplay returns false
     * and the method stops with the feedback buttons still disabled by reset.
     */
    public void completeChange(boolean showFeedback, boolean good, CompletionRpcResponse.Completion completion, boolean isCurrent) {
        this.completion = completion;
        this.isCurrent = isCurrent;
        reset();

        if (completionEditPane != null && !updateDisplay()) {
            return;
        }

        if (this.completion != null) {
            // 刷新历史记录列表
            completionHistoryPanel.updateModel();

            approveBt.setEnabled(true);
            trampleBt.setEnabled(true);
            if (showFeedback) {
                if (good) {
                    // doClick runs the action listener at once, so silent feedback is sent and the
                    // matching form opens before this method returns.
                    approveBt.requestFocus();
                    approveBt.doClick();
                } else {
                    trampleBt.requestFocus();
                    trampleBt.doClick();
                }
            }
        }
    }

    /**
     * Joins title and tips with CRLF only when the title is non-empty, so ("Error", "Retry") gives
     * "Error\r\nRetry" and ("", "") gives empty text. It always switches the lower slot to tips,
     * closing any form.
     */
    public void updateTips(String title, String tips) {
        if (!TextUtils.isEmpty(title)) {
            title = title + "\r\n";
        }
        tipsContent.setText(URLUtils.convertToHtml(title + tips));

        switchPanel(tipsPanel);
    }

    /**
     * Removing a component that is not a child is a no-op in AWT, so removing all three candidates
     * and adding one keeps exactly one of them below the feedback buttons.
     */
    private void switchPanel(Component component) {
        // 展示面板
        codePanel.remove(tipsPanel);
        codePanel.remove(sharePn);
        codePanel.remove(questionAreaPanel);
        codePanel.add(component);
        codePanel.updateUI();
        codePanel.revalidate();
    }

    /**
     * Returns true only for a completion with non-empty solutions. The index selects the text from
     * getCompletions, while the count and arrow limits come from getSolutions. Index 0 of 3 shows
     * "1/3 " with left disabled and right enabled. Empty insert text shows an empty pane and
     * disables accept.
     */
    private boolean updateDisplay() {
        boolean result = false;

        if (completion != null && !CollectionUtils.isEmpty(completion.getSolutions())) {
            int index = completion.getIndex();
            CompletionRpcResponse.Completion.Completions completionIndex = completion.getCompletions().get(index);
            String completeString = "";
            if (!TextUtils.isEmpty(completionIndex.getInsertText())) {
                completeString = completionIndex.getInsertText();
            }
            completionEditPane.setText(completeString);
            completionEditPane.scrollToTop();
            result = true;
            indexLb.setText((index + 1) + "/" + completion.getSolutions().size() + " ");
            acceptBt.setEnabled(!TextUtils.isEmpty(completionIndex.getInsertText()));
            leftBt.setEnabled(index > 0);
            rightBt.setEnabled(index < completion.getSolutions().size() - 1);
        }
        return result;
    }

    public void setTrampleListener(TrampleListener trampleListener) {
        this.trampleListener = trampleListener;
    }

    public void setApproveListener(ApproveListener approveListener) {
        this.approveListener = approveListener;
    }

    public void setSwitchListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public JButton getTrampleBt() {
        return trampleBt;
    }

    public JButton getApproveBt() {
        return approveBt;
    }

    /**
     * Fixed feedback codes sent in the trample types list; unlike the checkbox labels they are not
     * localized.
     */
    enum FeedbackTypeCode {
        WRONG_SUGGESTION("wrong_suggestion"),
        NO_HELP("no_help"),
        TOO_LONG_SUGGESTION("too_long_suggestion"),
        INCOMPLETE_SUGGESTION("incomplete_suggestion");

        private String content = "";

        FeedbackTypeCode(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * silence is true from the main trample button and false from the question form's submit; type
     * holds FeedbackTypeCode contents.
     */
    public interface TrampleListener {
        void onTrample(boolean silence, String prompt,String questionText, String expectText, ArrayList<String> type, CompletionRpcResponse.Completion completion);
    }

    /**
     * accept is true only from the accept button; otherwise next is true for the right arrow and
     * false for the left.
     */
    public interface SwitchListener {
        void doSwitch(boolean accept, boolean next, CompletionRpcResponse.Completion completion);
    }

    /**
     * keys are business-area keys mapped from the selected display names; silence follows the same
     * rule as in TrampleListener.
     */
    public interface ApproveListener {
        void onApprove(boolean silence, String prompt,String completeText, String shareText, String[] keys, CompletionRpcResponse.Completion completion);
    }
}
