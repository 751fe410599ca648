/*
 * Builds the footer strip under the chat text area. Small action buttons sit on the left: slash,
 * agent, and optionally variable and a model selector. A send/stop button sits on the right. The
 * send button's state is kept in its label's "status" client property as "disabled", "send" or
 * "stop". Text-change and conversation-status events from the project message bus rewrite that
 * state, and clicks read it to choose between submitting and stopping. Submitting packs text,
 * command, variables and file selections into ChatTriggerData and publishes it on
 * ChatTriggerNotifier; stopping publishes onStop and clears followups.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.Constant.USER_OP;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatAgentSlashItem;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequestExtrasSource;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.CodeReviewContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;
import com.tencent.code.intel.ui.sidebar.conversation.chat.constant.ChatActionConstant;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatFollowupNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatInputNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatStatusNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatTriggerNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.QuestionHistoryState;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.DocumentUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.TextUtils;
import org.jdesktop.swingx.HorizontalLayout;

public class ChatActionsPanel extends JBPanel implements Disposable, ChatStatusNotifier, ChatInputNotifier {
    /**
     * Preferred size of the slash, agent and variable buttons; the send button uses the larger
     * MAIN_ACTION_DIMENSION.
     */
    private final Dimension EXPAND_ACTION_DIMENSION = new Dimension(16, 16);
    private final Dimension MAIN_ACTION_DIMENSION = new Dimension(20, 20);
    /**
     * Hover background for the buttons. JBColor uses white in light themes and (90, 93, 99) in
     * dark themes, and mouse exit restores normalBgColor.
     */
    private final JBColor checkedColor = new JBColor(
        new Color(255, 255, 255),
        new Color(90, 93, 99));
    private final JBColor normalBgColor = ColorUtils.getChatInputBackgroundColor();

    private Project project;
    private JBPanel mainPanel;
    private JBPanel mainActionPanel;
    private MessageBus messageBus;

    // Message bus connection for subscribing to events
    private MessageBusConnection messageBusConnection;

    /**
     * Send/stop label whose "status" client property holds the button state. The listeners call
     * equals on it with no null check, so it must always hold one of "disabled", "send" or "stop".
     */
    private JBLabel labMainAction;

    /**
     * Hint shown beside the send button only while the status is "send".
     */
    private JBLabel labMainActionInfo;

    private JBPanel panAgent;

    private JBPanel panSlash;

    private JBPanel panVariable;

    private JPanel panSwitchModel;

    private ChatInputPanel chatInputPanel;


    /**
     * The UI is built before subscribing, so events delivered on the bus always find labMainAction
     * and mainActionPanel already created. connect(this) ties the connection to this panel's
     * Disposable lifetime.
     */
    public ChatActionsPanel(Project project,
                            ChatInputPanel chatInputPanel) {
        this.project = project;
        this.chatInputPanel = chatInputPanel;
        init();
        messageBus = project.getMessageBus();
        // Subscribe to chat status and input events
        messageBusConnection = messageBus.connect(this);
        messageBusConnection.subscribe(ChatStatusNotifier.TOPIC, this);
        messageBusConnection.subscribe(ChatInputNotifier.TOPIC, this);
    }

    private void init() {
        this.setLayout(new BorderLayout());
       // Background colors go through runUiThread, so they may be applied after the constructor
       // has returned.
       ThreadManager.getInstance().runUiThread(() -> this.setBackground(normalBgColor));
        this.add(createExpandActionPanel(), BorderLayout.CENTER);
        this.add(createMainActionPanel(), BorderLayout.EAST);
    }

    // main action
    private JBPanel createMainActionPanel() {
        // Places the hint in the center and the send button at the east. The button starts
        // disabled, with the disabled icon, until a text change or status event updates it.
        mainPanel = new JBPanel(new BorderLayout(8, 0));
        mainPanel.setOpaque(false);
        mainPanel.setBorder(JBUI.Borders.empty(6, 12));
        labMainActionInfo = new JBLabel(LocaleManager.get("chat.input.send.placeholder"));
        labMainActionInfo.setForeground(ColorUtils.getDisabledTextColor());
        labMainActionInfo.setVisible(false);
        mainPanel.add(labMainActionInfo, BorderLayout.CENTER);
        labMainAction = new JBLabel("", SdkIcons.COPILOT_CHAT_SEND_DISABLED, SwingConstants.CENTER);
        labMainAction.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labMainAction.putClientProperty("status", "disabled");
        mainActionPanel = new JBPanel(new BorderLayout());
        mainActionPanel.setOpaque(true);
        mainActionPanel.add(labMainAction, BorderLayout.CENTER);
        mainActionPanel.setPreferredSize(MAIN_ACTION_DIMENSION);
       ThreadManager.getInstance().runUiThread(() -> mainActionPanel.setBackground(normalBgColor));
        mainActionPanel.addMouseListener(createMainActionMouseListener());
        mainPanel.add(mainActionPanel, BorderLayout.EAST);
        return mainPanel;
    }

    // 显示扩展功能
    private JBPanel createExpandActionPanel() {
        // Lays the buttons out horizontally with 4px struts between them. The variable button
        // exists only when code review by chat is enabled, and the model dropdown only when model
        // switching is enabled, so panVariable and panSwitchModel stay null otherwise.
        JBPanel expandActionPanel = new JBPanel(new HorizontalLayout());
        expandActionPanel.setOpaque(false);
        expandActionPanel.setBorder(JBUI.Borders.empty(8, 12));
        // 创建 / 命令输入按钮
        panSlash = createBaseActionPanel("", SdkIcons.COPILOT_CHAT_ACTION_SLASH);
        panSlash.setPreferredSize(EXPAND_ACTION_DIMENSION);
        panSlash.addMouseListener(createChatActionMouseListener(ChatActionType.SLASH, panSlash));
        expandActionPanel.add(panSlash);
        expandActionPanel.add(Box.createHorizontalStrut(4));
        // 创建 @ 命令输入按钮
        panAgent = createBaseActionPanel("", SdkIcons.COPILOT_CHAT_ACTION_AGENT);
        panAgent.setPreferredSize(EXPAND_ACTION_DIMENSION);
        panAgent.addMouseListener(createChatActionMouseListener(ChatActionType.AGENT, panAgent));
        expandActionPanel.add(panAgent);
        expandActionPanel.add(Box.createHorizontalStrut(4));
        if (ProductService.getInstance().isCodeReviewByChat()) {
            // variable
            panVariable = createBaseActionPanel("", SdkIcons.COPILOT_CHAT_ACTION_VARIABLE);
            panVariable.setPreferredSize(EXPAND_ACTION_DIMENSION);
            panVariable.addMouseListener(createChatActionMouseListener(ChatActionType.VARIABLE, panVariable));
            expandActionPanel.add(panVariable);
            expandActionPanel.add(Box.createHorizontalStrut(4));
        }

        // 创建模型选择按钮
        if (ProductService.getInstance().isSwitchChatModelEnabled()) {
            panSwitchModel = createSwitchModelDropDown();
            expandActionPanel.add(panSwitchModel);
        }

        return expandActionPanel;
    }

    private JPanel createSwitchModelDropDown() {
        // Wraps a ModelSelectComponent in a transparent vertical box inside a transparent border
        // panel. This local shadows the panSwitchModel field, which the caller assigns from the
        // return value.
        JPanel panSwitchModel = new JPanel(new BorderLayout());
        panSwitchModel.setCursor(new Cursor(Cursor.HAND_CURSOR));
       ThreadManager.getInstance().runUiThread(() -> panSwitchModel.setBackground(normalBgColor));
        panSwitchModel.setOpaque(false);
        panSwitchModel.setBorder(JBUI.Borders.empty());
        JPanel dropDownPanel = new JPanel();
        dropDownPanel.setLayout(new BoxLayout(dropDownPanel, BoxLayout.Y_AXIS));
        dropDownPanel.setOpaque(false);
        dropDownPanel.setBorder(JBUI.Borders.empty());
        dropDownPanel.add(new ModelSelectComponent(project));
        panSwitchModel.add(dropDownPanel);
        return panSwitchModel;
    }

    /**
     * Shared icon button for slash, agent and variable. It is opaque so that the hover colors set
     * by the mouse listeners are painted.
     */
    private JBPanel createBaseActionPanel(String text, Icon icon) {
        JBPanel panAction = new JBPanel(new BorderLayout());
        panAction.setCursor(new Cursor(Cursor.HAND_CURSOR));
       ThreadManager.getInstance().runUiThread(() -> panAction.setBackground(normalBgColor));
        JBLabel labAction = new JBLabel(text, icon, SwingConstants.CENTER);
        labAction.setIconTextGap(0);
        panAction.add(labAction, BorderLayout.CENTER);
        panAction.setOpaque(true);
        return panAction;
    }

    /**
     * Reports a send or stop click to the language server, with empty first two params and the
     * operation name as the third.
     */
    private void sendAndStopReport(String operName) {
        ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params("", "", operName);
        LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));

    }

    private MouseAdapter createMainActionMouseListener() {
        return new MouseAdapter() {
            // Clicks do nothing while the status is "disabled". "send" reports and submits the
            // current text and selections; any other status ("stop" is the only other value ever
            // set) reports and stops. getParent() refers to this panel, and the double cast
            // requires it to sit two levels below a ChatInputPanel, or a ClassCastException is
            // thrown.
            @Override
            public void mouseClicked(MouseEvent e) {
                if (labMainAction.getClientProperty("status").equals("disabled")) {
                    return;
                }
                ChatTextarea textarea = ((ChatInputPanel) getParent().getParent()).getChatTextarea();
                ChatFileSelectionList chatFileSelectionList = ((ChatInputPanel) getParent().getParent()).getFileSelectionList();
                if (labMainAction.getClientProperty("status").equals("send")) {
                    sendAndStopReport(USER_OP.INPUT_BOX_SEND.getContent());
                    onSubmit(textarea,chatFileSelectionList);
                } else {
                    sendAndStopReport(USER_OP.INPUT_BOX_STOP.getContent());
                    onStop();
                }
            }

            // Hover highlight is skipped while disabled, so a disabled button keeps its normal
            // background.
            @Override
            public void mouseEntered(MouseEvent e) {
                if (labMainAction.getClientProperty("status").equals("disabled")) {
                    return;
                }
                mainActionPanel.setBackground(checkedColor);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (labMainAction.getClientProperty("status").equals("disabled")) {
                    return;
                }
                mainActionPanel.setBackground(normalBgColor);
            }
        };
    }

    private MouseAdapter createChatActionMouseListener(ChatActionType type, JPanel panel) {
        return new MouseAdapter() {
            // Only agent and slash clicks are reported; VARIABLE maps to NONE and sends no report.
            // Every type then opens the matching popup in the text area, and the event is
            // consumed.
            @Override
            public void mouseClicked(MouseEvent e) {
                USER_OP userOp = USER_OP.NONE;
                if (type == ChatActionType.AGENT) {
                    userOp = USER_OP.INPUT_AT;
                } else if (type == ChatActionType.SLASH) {
                    userOp = USER_OP.INPUT_SLASH;
                }
                if (userOp != USER_OP.NONE) {
                    ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params("", "", userOp.getContent());
                    LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));
                }
                ChatTextarea textarea = ((ChatInputPanel) getParent().getParent()).getChatTextarea();
                textarea.openActionPopup(type);
                e.consume();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                panel.setBackground(checkedColor);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                panel.setBackground(normalBgColor);
            }
        };
    }

    /**
     * First blanks the text for a code-review command that has nothing after '#'. It then passes
     * the text to question history and resets the history cursor to -1. This happens before the
     * send condition is checked, so submissions that are not sent still reach history.
     */
    @Override
    public void onSubmit(ChatTextarea chatTextarea, ChatFileSelectionList chatFileSelectionList) {
        String inputText = chatTextarea.getText();

        inputText = modifyCodeReviewDisplayInput(chatTextarea, inputText);

        // Add to history when user submits
        QuestionHistoryState historyState = ApplicationManager.getApplication().getService(QuestionHistoryState.class);
        historyState.add(inputText);
        // Reset history index after submit
        chatTextarea.setCurrQuestionHistoryIdx(-1);

        // The block runs only while the conversation is idle, and then only when the text is
        // non-blank or the selected command is code review. For example, blank input with no
        // command does not reach the send path.
        if (!CopilotToolWindowFactory.getConversation(project).isRunning()
            && (!TextUtils.isBlank(inputText)
            || chatTextarea.getSelectedCommand() != null
            && ChatAgentSlashCommand.SLASH_COMMAND_CODE_REVIEW.equals(chatTextarea.getSelectedCommand().getCommand()))
        ) {
            ChatAgentSlashItem chatSlashCommand = chatTextarea.getSelectedCommand();
            String commandText;
            String agent;
            if (chatSlashCommand != null) {
                commandText = chatSlashCommand.getCommand();
                agent = chatSlashCommand.getAgent();
                // With an empty command, the prefix to strip is the agent prefix plus the agent
                // name; otherwise it is agent text plus command text. replaceStart removes it only
                // at the very start of the input.
                String replacingText = TextUtils.isEmpty(commandText) ?
                    ChatActionConstant.AGENT_PREFIX + chatSlashCommand.getAgent() : (chatSlashCommand.getAgentText() + chatSlashCommand.getCommandText());
                inputText = replaceStart(inputText, replacingText, "");
            } else {
                agent = "";
                // With no selected command, the request goes out as the "normal" command with an
                // empty agent.
                commandText = "normal";
            }
            // Effectively final copies are needed because the lambda runs later on the UI thread.
            String finalInputText = inputText;
            List<Variable> allVariable = chatTextarea.getVariableManager().getAllVariable();
            // 更新Chat
            ThreadManager.getInstance().runUiThread(() -> {
                LogManager.info(ChatActionsPanel.class, "onSubmit inputText: " + finalInputText);
                ChatTriggerData data;
                EditorFileInfo editorFileInfo = null;
                // For agent "1024", the request carries only a single space as text, no editor
                // file info, and neither variables nor selections.
                if ("1024".equals(agent)) {
                    data = new ChatTriggerData(commandText, " ", agent, editorFileInfo, "user", "", true);
                } else {
                    // Captures the current editor file info and a copy of the selection list. The
                    // copy keeps the request's list intact when non-file selections are cleared
                    // just below.
                    editorFileInfo = DocumentUtils.getFileInfo(project, null);
                    List<EditorFileInfo> selections = null;
                    if (chatFileSelectionList != null) {
                        //复制一次数据，避免置空编辑器选中行数据
                        selections = new ArrayList<>(chatFileSelectionList.getFileInfoList());
                    }
                    data = new ChatTriggerData(
                        commandText, finalInputText, agent,
                        editorFileInfo, "user", "", ChatRequestExtrasSource.CHAT.toString(), selections
                    );
                    data.setVariables(allVariable);
                    data.setCodeReviewContext(new CodeReviewContext());
                }
                if (chatFileSelectionList != null) {
                    // 清理非文件选中数据，例如editor、diff等
                    chatFileSelectionList.clearNonFileSelections();
                }
                // syncPublisher delivers onSend to every subscriber before this lambda finishes.
                messageBus.syncPublisher(ChatTriggerNotifier.TOPIC).onSend(project, data);
            });

            // The text area is cleared at once on the calling thread, while the publish may still
            // be queued on the UI thread. The text was already captured in finalInputText.
            chatTextarea.clear();
        }
    }

    /**
     * Only affects the code-review command. If the text after the first '#', stripped, is blank,
     * the whole input becomes empty; otherwise the original input is returned unchanged, command
     * and '#' included. For example, "/code-review # " gives "" and "/code-review #fix loop" stays
     * as is. Text without any '#' also gives "".
     */
    private String modifyCodeReviewDisplayInput(ChatTextarea chatTextarea, String inputText) {
        // 代码评审
        if (chatTextarea.getSelectedCommand() != null && ChatAgentSlashCommand.SLASH_COMMAND_CODE_REVIEW.equals(
            chatTextarea.getSelectedCommand().getCommand())) {
            if (inputText == null) {
                return null;
            }
            String newInputText = null;
            int hashIndex = inputText.indexOf('#');
            if (hashIndex != -1 && hashIndex < inputText.length() - 1) {
                newInputText = inputText.substring(hashIndex + 1);
            } else {
                newInputText = "";
            }
            newInputText = StringUtils.strip(newInputText);
            // /code-review # # 输入问题文本 ===》 若处理是空内容，则还原为空
            if (StringUtils.isBlank(newInputText)) {
                inputText = "";
            }
        }
        return inputText;
    }

    /**
     * old is placed after "^" without escaping, so regex metacharacters in it act as pattern
     * syntax, and newStr is read as a replacement string in which '$' and '\' are special. For
     * example, replaceStart("abc def", "abc", "") returns " def". When the start does not match, s
     * is returned unchanged.
     */
    public static String replaceStart(String s, String old, String newStr) {
        Pattern pattern = Pattern.compile("^" + old);
        Matcher matcher = pattern.matcher(s);
        if (matcher.find()) {
            return matcher.replaceFirst(newStr);
        }
        return s;
    }

    /**
     * Does nothing unless the conversation is running. It first marks the conversation stopped,
     * which also schedules the button's return to send or disabled. It then synchronously tells
     * trigger subscribers to stop and followup subscribers to clear.
     */
    private void onStop() {
        if (!CopilotToolWindowFactory.getConversation(project).isRunning()) {
            return;
        }
        turnRunningStatus(false);

        messageBus.syncPublisher(ChatTriggerNotifier.TOPIC).onStop();

        messageBus.syncPublisher(ChatFollowupNotifier.TOPIC).clearFollowups();
    }

    /**
     * The running flag is written to the conversation immediately, and the button is updated later
     * on the UI thread. Running shows the stop icon; not running recomputes send or disabled from
     * the text area's current text.
     */
    private void turnRunningStatus(boolean running) {
        CopilotToolWindowFactory.getConversation(project).setStatus(running);
       ThreadManager.getInstance().runUiThread(() -> {
            if (running) {
                labMainAction.putClientProperty("status", "stop");
                labMainAction.setIcon(SdkIcons.COPILOT_CHAT_STOP);
            } else {
                ChatTextarea textarea = ((ChatInputPanel) getParent().getParent()).getChatTextarea();
                String text = textarea.getText();
                updateSendActionUI(text);
            }
        });
    }

    /**
     * Status events from the bus go through the same path as a local stop.
     */
    @Override
    public void onStatusChange(boolean running) {
        this.turnRunningStatus(running);
    }

    /**
     * Text changes only update the button state, and that update is dispatched to the UI thread.
     */
    @Override
    public void onTextChange(String text) {
       ThreadManager.getInstance().runUiThread(() -> {
            updateSendActionUI(text);
        });
    }

    /**
     * Resets the hover color first, then returns early if the project is null, disposed, or has no
     * conversation. While running, it leaves the stop state alone. When idle, non-blank text gives
     * "send" with the hint visible, and blank text gives "disabled" with the hint hidden; for
     * example, "  " counts as blank and disables the button.
     */
    private void updateSendActionUI(String text) {
        mainActionPanel.setBackground(normalBgColor);
        if (project == null
            || project.isDisposed()
            || CopilotToolWindowFactory.getConversation(project) == null) {
            return;
        }
        if (!CopilotToolWindowFactory.getConversation(project).isRunning()) {
            if (!TextUtils.isBlank(text)) {
                labMainAction.putClientProperty("status", "send");
                labMainAction.setIcon(SdkIcons.COPILOT_CHAT_SEND);
                labMainActionInfo.setVisible(true);
            } else {
                labMainAction.putClientProperty("status", "disabled");
                labMainAction.setIcon(SdkIcons.COPILOT_CHAT_SEND_DISABLED);
                labMainActionInfo.setVisible(false);
                mainActionPanel.revalidate();
                mainActionPanel.repaint();
            }
        }
    }

    /**
     * Disconnects explicitly on dispose, even though the connection was also created with this
     * panel as its parent Disposable.
     */
    @Override
    public void dispose() {
        // Clean up the message bus connection
        if (messageBusConnection != null) {
            messageBusConnection.disconnect();
        }
    }

}
