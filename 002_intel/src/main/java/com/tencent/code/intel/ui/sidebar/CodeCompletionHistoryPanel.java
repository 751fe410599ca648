/*
 * Shows the history of code completions, newest first, as numbered items. Each item has a code
 * snippet marking the insertion point, plus helpful and unhelpful toggle buttons. Ratings are kept
 * per completion trace in two opposite maps, and feedback() sends them to the language server.
 * completeChange records a rating for the current completion and rebuilds the list only while the
 * panel is selected. updateModel rebuilds every item on the UI thread.
 */
package com.tencent.code.intel.ui.sidebar;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.panels.HorizontalLayout;
import com.intellij.ui.components.panels.VerticalLayout;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.action.chat.answer.rating.HelpfulAction;
import com.tencent.code.intel.action.chat.answer.rating.MutuallyExclusiveToggleAction;
import com.tencent.code.intel.action.chat.answer.rating.UnhelpfulAction;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.bean.request.Rpc.FeedbackRpcRequest;
import com.tencent.code.intel.bean.response.Rpc.CompletionRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.FeedbackRpcResponse;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.manager.CompletionHistoryManager;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.pane.EmptyBorderScrollPane;
import com.tencent.code.intel.ui.pane.RatePopupMenu;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.CodeTextField;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.CompletionUtils;
import com.tencent.code.intel.util.CopilotUIUtils;
import com.tencent.code.intel.util.JsonRpcUtils;
import com.tencent.code.intel.util.ShortCutUtils;
import com.tencent.code.intel.util.TimeUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.apache.http.util.TextUtils;

/**
 * @description 代码补全历史面板
 */
public class CodeCompletionHistoryPanel extends JPanel {

    private Project project;

    // 补全历史列表的面板
    private JPanel historyPanel = new JPanel(new VerticalLayout(JBUI.scale(0)));

    private EmptyBorderScrollPane completionScrollPane;

    /**
     * Scaled by JBUI for the display density, so every rating button is 28x28 logical pixels.
     */
    private final Dimension BUTTON_SIZE = JBUI.size(28, 28);

    // 按 trace 记录反馈状态
    private HashMap<String, Boolean> helpfulFeedback = new HashMap<>();

    /**
     * Always written together with helpfulFeedback using the opposite value for the same trace;
     * createItemPanel reads both to set each button's starting toggle state.
     */
    private HashMap<String, Boolean> unHelpfulFeedback = new HashMap<>();

    /**
     * Set from outside; when false, completeChange records ratings but skips the rebuild.
     */
    private boolean isSelected = false;


    public CodeCompletionHistoryPanel(Project project) {
        this.project = project;
        initPanel(project);
    }

    private void initPanel(Project project) {
        setLayout(new BorderLayout());

        this.project = project;
        // 新加一个面板用来显示列表
        historyPanel.setBorder(JBUI.Borders.empty(10));
        completionScrollPane = new EmptyBorderScrollPane(historyPanel);
        completionScrollPane.setHorizontalScrollBarPolicy(JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add(completionScrollPane, BorderLayout.CENTER);
        // The list is filled once at construction; later refreshes come from completeChange or
        // external calls.
        updateModel();
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Rates the completion that CompletionUtils currently holds. For example, isGood=true stores
     * helpful=true and unhelpful=false under its trace, then sends "good" with an empty
     * description and the single "other" label. Nothing is recorded when feedback is disabled, the
     * solution is empty or no completion is returned.
     */
    public void completeChange(boolean enableFeedback, boolean isGood, boolean showNotify) {
        if (enableFeedback) {
            if (!CompletionUtils.isEmptySolution()) {
                CompletionRpcResponse.Completion completion = CompletionUtils.getCompletion();

                if (completion != null) {
                    helpfulFeedback.put(completion.getTrace(), isGood);
                    unHelpfulFeedback.put(completion.getTrace(), !isGood);

                    // 点击就反馈
                    feedback(completion, isGood, showNotify, "", List.of(LocaleManager.get("ui.feedback.bad.item.other")));
                }
            }
        }

        // When hidden, the recorded rating still shows at the next updateModel through the maps.
        if (isSelected) {
            updateModel();
        }
    }

    public void reset() {

    }


    public void updateModel() {

        // Every Swing change below runs inside runUiThread, so this method may be called from any
        // thread.
        ThreadManager.getInstance().runUiThread(() -> {

            List<CompletionRpcResponse.Completion> list = getList();

            historyPanel.removeAll();
            // The panel is cleared and rebuilt from scratch each time, so earlier item components
            // and their actions are dropped.
            historyPanel.add(Box.createVerticalStrut(5));

            // The feedback action's shortcut text is put into both the normal and the empty-list
            // tips.
            String shortCut = ShortCutUtils.getShortcutText("com.tencent.code.intel.action.FeedBackAction", "");

            // 调整为左对齐
            JTextPane tipsPanel = CopilotUIUtils.createLeftTextPane();


            // If every entry is skipped below, the non-empty tips still show with no items after
            // them.
            if (list.size() > 0) {
                tipsPanel.setText(LocaleManager.get("ui.completion.history.tips", shortCut));
                historyPanel.add(tipsPanel);

                int index = 0;
                for (CompletionRpcResponse.Completion panel : list) {
                    // Only entries whose first completion has non-empty insert text are shown.
                    // index grows only for shown items, so if the second of three entries is
                    // skipped the third is numbered 2.
                    if (panel.getCompletions().size() > 0) {
                        CompletionRpcResponse.Completion.Completions completions = panel.getCompletions().get(0);
                        if (TextUtils.isEmpty(completions.getInsertText())) {
                            continue;
                        }

                        historyPanel.add(createItemPanel(panel, index));
                        historyPanel.add(Box.createVerticalStrut(5));
                        index++;
                    }
                }
                // Scrolls to the top because getList puts the newest entry first.
                completionScrollPane.scrollToTop();

            } else {
                tipsPanel.setText(LocaleManager.get("ui.completion.history.empty.tips", shortCut));
                historyPanel.add(tipsPanel);
            }

            historyPanel.revalidate();
            historyPanel.repaint();
        });
    }


    /**
     * Builds one item with a title row (file name and line, with the time on the right), the
     * snippet in the centre and the rating buttons below. The buttons are wired so that at most
     * one of them stays selected.
     */
    private Component createItemPanel(CompletionRpcResponse.Completion completion, int index) {
        // 使用map存储actionlist与按钮的映射关系
        Map<MutuallyExclusiveToggleAction, ActionButton> actionToButton = new HashMap<>();

        // 创建列表项面板
        JPanel itemPanel = new JPanel(new BorderLayout());

        // 创建一个新的面板来放置反馈按钮
        JPanel feedBackPanel = new JPanel((new HorizontalLayout(8, 0)));
        feedBackPanel.setBorder(JBUI.Borders.emptyTop(5));

        itemPanel.setBorder(JBUI.Borders.empty(5));

        JLabel labTitle = new JLabel();
        JLabel labTime = new JLabel();

        JPanel panelTitle = new JPanel(new BorderLayout());
        panelTitle.setBorder(JBUI.Borders.empty(5, 0));
        panelTitle.add(labTitle, BorderLayout.WEST);
        panelTitle.add(labTime, BorderLayout.EAST);
        itemPanel.add(panelTitle, BorderLayout.NORTH);

        // The containsKey check keeps an unrated trace from unboxing a null Boolean; unrated items
        // start with both buttons off.
        boolean isHelpfulFeedback = helpfulFeedback.containsKey(completion.getTrace()) && helpfulFeedback.get(completion.getTrace());

        // When the helpful toggle reports, its result and the opposite are stored under the trace,
        // and the item is sent as "good" with the "other" label and no popup.
        HelpfulAction helpfulAction = new HelpfulAction(this.project, itemPanel, isHelpfulFeedback, result -> {
            helpfulFeedback.put(completion.getTrace(), result);
            unHelpfulFeedback.put(completion.getTrace(), !result);

            feedback(completion, true, false, "", List.of(LocaleManager.get("ui.feedback.bad.item.other")));
        });

        boolean isUnhelpfulFeedback = unHelpfulFeedback.containsKey(completion.getTrace()) && unHelpfulFeedback.get(completion.getTrace());
        // The unhelpful toggle stores its result, then opens RatePopupMenu over this panel. The
        // "bad" report is sent only from the popup callback, carrying the user's text and chosen
        // labels.
        UnhelpfulAction unhelpfulAction = new UnhelpfulAction(this.project, itemPanel, isUnhelpfulFeedback, result -> {
            helpfulFeedback.put(completion.getTrace(), !result);
            unHelpfulFeedback.put(completion.getTrace(), result);

            RatePopupMenu ratePopupMenu = new RatePopupMenu(project);

            ratePopupMenu.show(true, this, (feedback, labels) -> {
                feedback(completion, false, false, feedback, labels);
            });

        });

        // List of actions to be placed in button panel
        List<MutuallyExclusiveToggleAction> actionList = new ArrayList<>();
        actionList.add(helpfulAction);
        actionList.add(unhelpfulAction);

        // Add the actions as components of feedback panel
        for (MutuallyExclusiveToggleAction mutuallyExclusiveToggleAction : actionList) {
            // Each button gets its own clone of the template presentation, so buttons on different
            // items do not share display state.
            ActionButton reactButton = createActionButton(mutuallyExclusiveToggleAction,
                    mutuallyExclusiveToggleAction.getTemplatePresentation().clone(), "rating");

            reactButton.setEnabled(true);
            feedBackPanel.add(reactButton);
            actionToButton.put(mutuallyExclusiveToggleAction, reactButton);
        }

        // Add listener to actions
        for (MutuallyExclusiveToggleAction action : actionList) {
            // Keeps the pair mutually exclusive: when one action's selection changes, any other
            // action still selected has its button clicked to toggle it off. For example, choosing
            // helpful while unhelpful is on clicks the unhelpful button.
            action.addSelectedListener(actionEvent -> {
                actionToButton.entrySet().stream()
                        // Filter only other action
                        .filter(entry -> entry.getKey() != action)
                        .forEach(entry -> {
                            // If the action is selected, click on the corresponding ActionButton
                            if (entry.getKey().isSelected(actionEvent)) {
                                entry.getValue().click();
                            }
                        });
                return null;
            });
        }


        itemPanel.add(feedBackPanel, BorderLayout.SOUTH);
        String prefixShort = completion.getPrefixShort();
        String insertText = completion.getCompletions().get(0).getInsertText();
        String suffixShort = completion.getSuffixShort();
        // Marks the cursor with a bar between prefix and insertion. For example, prefix "foo(" and
        // insert "x)" give "foo(|x)", with the bar at offset 4 and the inserted text at 5..7.
        String text = prefixShort + "|" + insertText + suffixShort;
        // 创建代码面板
        CodeTextField codeTextField = new CodeTextField(text, this.project, completion.getLanguageId(), 0);
        itemPanel.add(codeTextField.getComponent(), BorderLayout.CENTER);

        // The highlights are applied in a later UI-thread task, after the code field component has
        // been created and added.
        ThreadManager.getInstance().runUiThread(() -> {
            // The first range covers only the bar character, and the second covers exactly the
            // inserted text that follows it.
            codeTextField.highlightText(prefixShort.length(), prefixShort.length() + 1, ColorUtils.getWhiteColor());
            // 灰色背景
            codeTextField.highlightText(prefixShort.length() + 1, prefixShort.length() + 1 + insertText.length(), JBColor.GRAY);
        });

        Range range = completion.getCompletions().get(0).getRange();
        // Both numbers are shown 1-based: the item index and the range's start line, which is
        // stored 0-based.
        labTitle.setText(String.format("%d. %s 第%d行", index + 1, getNameFromUri(completion.getUri()), range.getStart().getLine() + 1));
        labTitle.setForeground(ColorUtils.getTextColor());
        labTime.setText(TimeUtils.convertMillisToDateString(completion.getTimestamp()));

        return itemPanel;
    }

    // 反馈一条补全数据
    private void feedback(CompletionRpcResponse.Completion obj, boolean isGood, boolean showNotify, String feedback,
                          List<String> types) {
        try {
            if (obj == null || CollectionUtils.isEmpty(obj.getSolutions())) {
                return;
            }
            CompletionRpcResponse.Completion.Solution solution = obj.getSolutions().get(0);
            CompletionRpcResponse.Completion.Completions completions = obj.getCompletions().get(0);
            if (solution == null || completions == null) {
                return;
            }

            FeedbackRpcRequest.Params params = new FeedbackRpcRequest.Params();
            params.setUri(obj.getUri());
            params.setType(types);
            params.setDescription(feedback);
            params.setExpectInfo("");
            params.setSnippet(completions.getInsertText());
            params.setModelId(completions.getModelId());
            // The reported position is the solution's start, not the completion range used for the
            // title line.
            params.setPosition(new Position(solution.getStart().getLine(), solution.getStart().getCharacter()));
            params.setCompletionId(solution.getId());
            params.setPrompt(obj.getPrompt());
            params.setLanguageId(obj.getLanguageId());
            // The trace doubles as the request id, the same key the rating maps use.
            params.setRequestId(obj.getTrace());
            params.setQuality(isGood ? "good" : "bad");

            FeedbackRpcRequest helpRpcRequest = FeedbackRpcRequest.getFeedbackRpcRequest(params, project);
            // Each request gets a fresh JSON-RPC id from JsonRpcUtils.
            helpRpcRequest.setId(JsonRpcUtils.getUniqueId());

            // Only onSuccess is overridden. A notification appears only when showNotify is set,
            // which happens through completeChange but never from the item buttons.
            LspManager.getLsp().gfFeedback(helpRpcRequest, new LspCallback<FeedbackRpcResponse>() {
                @Override
                public void onSuccess(FeedbackRpcResponse text) {
                    if (showNotify) {
                        String tips = isGood ? LocaleManager.get("notify.completion.feedback.approve") : LocaleManager.get("notify.completion.feedback.tramp");
                        ThreadManager.getInstance().runUiThread(() -> NotificationService.getInstance().oneTips(CodeCompletionHistoryPanel.this.project, tips, true));
                    }
                }
            });

        } catch (Exception e) {
            // Any failure while building or sending is logged as a warning and swallowed, so a
            // rating click never throws into the UI.
            LogManager.warn(CopilotToolWindowFactory.class, "feedback:" + e.toString());
        }
    }

    /**
     * Copies the manager's list before reversing, so the manager's own order stays unchanged while
     * the panel shows newest first.
     */
    private ArrayList<CompletionRpcResponse.Completion> getList() {
        List<CompletionRpcResponse.Completion> list = CompletionHistoryManager.getInstance().getCompletionRpcResponses();
        // 逆序
        ArrayList<CompletionRpcResponse.Completion> result = new ArrayList<>(list);
        Collections.reverse(result);
        return result;
    }

    private ActionButton createActionButton(AnAction action, Presentation presentation, String flag) {
        ActionButton button = new ActionButton(action, presentation, flag, BUTTON_SIZE);
        // JBColor takes a light-theme and a dark-theme value, so the button background follows the
        // IDE theme.
        button.setBackground(new JBColor(0xFFFFFF, 0x393B40));
        button.setBorder(null);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return button;
    }

    private String getNameFromUri(String uri) {
        if (!TextUtils.isEmpty(uri) && uri.contains("/")) {
            return uri.substring(uri.lastIndexOf("/") + 1);
        }
        return uri;
    }

}
