/*
 * Renders one assistant answer in the chat sidebar: it sends a chat request, streams the reply
 * into a column of text, code and reasoning panels, and finishes with references, agent actions,
 * error links and a toolbar. A call to start records the trigger data, may first run async
 * retrieval or test tasks, and then calls triggerChatAction. Each streaming callback appends to a
 * shared buffer and goes through a handler picked by the request's command, with the empty-string
 * entry as the fallback. Every UI mutation after a callback runs on the EDT through invokeLater.
 * setComponent rebuilds a finished answer from a stored Turn without sending anything, and resend
 * replays lastTriggerData through start.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.ui.AsyncProcessIcon;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.item.MarkdownBean;
import com.tencent.code.intel.bean.item.ReferenceBean;
import com.tencent.code.intel.bean.item.agent.AgentAction;
import com.tencent.code.intel.bean.item.agent.AgentActionType;
import com.tencent.code.intel.bean.item.agent.ConfirmAction;
import com.tencent.code.intel.bean.item.agent.ConfirmActionData;
import com.tencent.code.intel.bean.item.agent.TreeAction;
import com.tencent.code.intel.bean.product.Links;
import com.tencent.code.intel.bean.product.Model;
import com.tencent.code.intel.bean.response.auth.AccountInfo;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.impl.StatusBarService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.TencentCloudAuthManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.telemetry.TelemetryService;
import com.tencent.code.intel.ui.pane.LoadingLabel;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ConversationClient;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ConversationHandler;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.CodeReviewContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Commands;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.DisplayTextModifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.DynamicPanelType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Followup;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;
import com.tencent.code.intel.ui.sidebar.conversation.chat.cr.CodeReviewAnswerComponentUtil;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ModelSelectComponent;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.CodebaseVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.KnowledgeVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatFollowupNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatPinNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatStatusNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatTriggerNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.reference.CollapsiblePanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.reference.ReferencesListPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.task.AsyncTaskQueue;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.task.CodeBaseProcessTask;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.task.GenerateTestsTask;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.task.KnowledgeBaseRetrievalTask;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.DocumentUtils;
import com.tencent.code.intel.util.MarkdownUtils;
import com.tencent.code.intel.util.StringEncryptUtils;
import com.tencent.code.intel.util.URLUtils;

import io.opentelemetry.api.trace.Span;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.TextUtils;

public class AnswerComponent extends MessageComponent {
    private Project project;
    private List<Followup> followups;
    /**
     * Vertical column that holds the answer body: loading and reference panels, the placeholder,
     * streamed panels, errors and the toolbar. The header is added to the component itself, so
     * clearAll can empty this panel without losing the role label.
     */
    private JPanel main = new JPanel(new VerticalFlowLayout(0, 0));
    private MessageBus messageBus;
    private JBPanel topHeaderPanel = new JBPanel<>(new BorderLayout());
    private JBPanel initContentPanel = new JBPanel(new BorderLayout());
    /**
     * Handle of the current request; it is null until triggerChatAction runs, and stop and the
     * ERROR branch check it for cancellation.
     */
    private Cancellable call;
    private JBPanel cancelCallInfoPanel = new JBPanel<>(new BorderLayout());
    /**
     * Trigger data of the most recent start, or data rebuilt from a stored turn; resend replays
     * it.
     */
    private ChatTriggerData lastTriggerData;
    /**
     * Holds the full reply so far; each callback appends its chunk, and the whole text is parsed
     * again on every update.
     */
    private StringBuffer streamBuffer = new StringBuffer();
    private DynamicEditorPanel dynamicEditorPanel;
    private List<DynamicEditorPanel> dynamicEditorPanels = new ArrayList<>();
    /**
     * Maps each markdown block index to the panel showing it, so a later parse of the longer
     * buffer updates existing panels instead of adding duplicates.
     */
    private Map<Integer, DynamicEditorPanel> dynamicEditorPanelMap = new HashMap<>();
    private JBPanel tRpcErrorInfoPanel = new JBPanel<>(new BorderLayout());
    private JBPanel workspaceErrorInfoPanel = new JBPanel<>(new BorderLayout());
    private JBPanel commandContextErrorInfoPanel = new JBPanel<>(new BorderLayout());
    private LoadingLabel loadingLabel = new LoadingLabel(LocaleManager.get("ui.chat.answer.generating"));
    private JBPanel topLeftPanel = new JBPanel<>(new BorderLayout());
    private JBPanel topRightPanel = new JBPanel<>(new FlowLayout(FlowLayout.RIGHT, 1, 0));
    private List<ReferenceBean> referenceBeans;
    private List<AgentAction<?>> agentActions = new ArrayList<>();
    /**
     * Set by triggerChatAction from the request handler, or by setComponent;
     * setFileReferenceBeans, addAgentAction and addToolBar depend on it already being set.
     */
    private Turn turn;
    private JBPanel errorActionPanel = new JBPanel(new BorderLayout());
    private AnswerToolBar answerToolBar;
    private final List<CodeTextContainer> codeTextContainers = new ArrayList<>();
    private final JBPanel loadingPanel;
    private final JBPanel referenceResultPanel;
    private final AsyncTaskQueue taskQueue = new AsyncTaskQueue();
    /**
     * Handlers keyed by slash command; the empty-string key is the fallback that
     * handleStreamFinish, handleStreamRead and handleError use for any other command.
     */
    private final Map<String, StreamMessageConsumer<ChatTriggerData, String>> streamFinishHandlers = new HashMap<>();
    private final Map<String, StreamMessageConsumer<ChatTriggerData, String>> streamReadHandlers = new HashMap<>();
    private final Map<String, ChatCallErrorDisplayConsumer<ChatTriggerData, ChatRequest.CallbackData, String>> errorHandlers = new HashMap<>();
    private boolean isToolbarVisible = false;
    /**
     * Cleared on mouse exit and checked again after a delay, so moving back in within that time
     * keeps the toolbar visible.
     */
    private boolean isMouseInComponent = false;
    private MouseAdapter mouseAdapter = null;

    /**
     * Builds the header and the fixed panels of the body, then registers the per-command stream
     * and error handlers. In the simple UI layout mode it also installs hover listeners that show
     * or hide the toolbar.
     */
    public AnswerComponent(Project project, List<Followup> followups) {
        this.project = project;
        this.followups = followups;
        messageBus = project.getMessageBus();

        add(getHeader());
        loadingPanel = new JBPanel(new BorderLayout());
        main.add(loadingPanel);
        referenceResultPanel = new JBPanel(new BorderLayout());
        main.add(referenceResultPanel);
        // initContentPanel is the placeholder that showLoadingMessage fills; the stream, finish
        // and error paths remove it once real content or an error appears.
        main.add(initContentPanel);
        if (CollectionUtils.isNotEmpty(followups)) {
            main.add(new FollowupPanel(project, followups));
        }
        add(main);
        setBorder(JBUI.Borders.empty(12));
        initCancelCallInfoPanel();
        initTRpcErrorInfoPanel();
        streamFinishHandlers.put(ChatAgentSlashCommand.SLASH_COMMAND_CODE_REVIEW, this::clearAfterAICRFinish);
        // The empty command is the default route, so commands without their own entry, including
        // null, get plain markdown rendering and the normal finish.
        streamFinishHandlers.put("", this::clearAfterFinish);
        streamReadHandlers.put(ChatAgentSlashCommand.SLASH_COMMAND_CODE_REVIEW, this::updateAICRDisplay);
        streamReadHandlers.put("", this::updateDisplay);
        errorHandlers.put(ChatAgentSlashCommand.SLASH_COMMAND_CODE_FIX, this::fixCommandDisplayAfterError);
        errorHandlers.put(ChatAgentSlashCommand.SLASH_COMMAND_CODE_REVIEW, this::codeReviewDisplayAfterError);
        errorHandlers.put("", this::clearAfterError);

        if (ProductService.getInstance().isChatSimpleUILayoutOperationEnabled()) {
            // The same adapter goes on both the component and main, because entering main does not
            // send an enter event to its parent.
            mouseAdapter = new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    isMouseInComponent = true;
                    showToolBar();
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    // mouseExited also fires when the pointer moves onto a child component, so the
                    // pointer is converted to screen coordinates and compared against this
                    // component's on-screen bounds. getBounds is relative to the parent, which is
                    // why its location is replaced. The hide runs only if, after 100 ms, no
                    // mouseEntered has set the flag again.
                    Point p = e.getPoint();
                    Component source = (Component) e.getSource();
                    SwingUtilities.convertPointToScreen(p, source);
                    Rectangle bounds = getBounds();
                    Point componentLocation = getLocationOnScreen();
                    bounds.setLocation(componentLocation);
                    if (!bounds.contains(p)) {
                        isMouseInComponent = false;
                        ThreadManager.getInstance().runDelayUiThreadSave(100, () -> {
                            if (!isMouseInComponent) {
                                hideToolBar();
                            }
                        });
                    }
                }
            };
            main.addMouseListener(mouseAdapter);
            addMouseListener(mouseAdapter);
        }
    }

    /**
     * getOrDefault falls back to the "" handler when the command has no entry. For example, the
     * code-review command goes to clearAfterAICRFinish and any other command goes to
     * clearAfterFinish.
     */
    private void handleStreamFinish(ChatTriggerData chatTriggerData, String strBuffer) {
        streamFinishHandlers.getOrDefault(chatTriggerData.getCommand(), streamFinishHandlers.get("")).display(chatTriggerData, strBuffer);
    }

    private void handleStreamRead(ChatTriggerData chatTriggerData, String strBuffer) {
        streamReadHandlers.getOrDefault(chatTriggerData.getCommand(), streamReadHandlers.get("")).display(chatTriggerData, strBuffer);
    }

    private void handleError(ChatTriggerData chatTriggerData, ChatRequest.CallbackData callbackData, String msg) {
        errorHandlers.getOrDefault(chatTriggerData.getCommand(), errorHandlers.get("")).display(chatTriggerData, callbackData, msg);
    }

    /**
     * Left header shows the role icon and text with the animated loading label beside it;
     * clearLoadingLabel later removes that label, and resend puts it back.
     */
    private JBPanel getHeader() {
        Icon icon = SdkIcons.COPILOT_CHAT_ROLE_SYSTEM;
        String text = LocaleManager.get("ui.chat.role.system");
        ChatRoleComponent chatRoleComponent = new ChatRoleComponent(icon, text);
        topLeftPanel.add(chatRoleComponent, BorderLayout.WEST);
        loadingLabel.setBorder(JBUI.Borders.empty(0, 10, 4, 0));
        topLeftPanel.add(loadingLabel, BorderLayout.CENTER);
        topHeaderPanel.add(topLeftPanel, BorderLayout.WEST);
        topHeaderPanel.setBorder(JBUI.Borders.emptyBottom(4));
        return topHeaderPanel;
    }

    /**
     * Fills the placeholder panel with a spinner and text; the placeholder is removed on the first
     * streamed chunk, on finish or on error.
     */
    public void showLoadingMessage(String message) {
        AsyncProcessIcon loadingIcon = new AsyncProcessIcon("loading");
        loadingIcon.setBorder(JBUI.Borders.emptyRight(10));
        initContentPanel.add(loadingIcon, BorderLayout.WEST);
        initContentPanel.add(new JBLabel(message), BorderLayout.CENTER);
    }

    /**
     * Stores the references both on the turn, so they persist, and locally, so
     * addReferenceCollapsiblePanel can render them on finish; turn must already be set.
     */
    public void setFileReferenceBeans(List<ReferenceBean> referenceBeans) {
        turn.setReferenceBeans(referenceBeans);
        this.referenceBeans = referenceBeans;
    }

    /**
     * Adds to the list that addAgentActionPanel renders on finish, and writes the list back to the
     * turn.
     */
    public void addAgentAction(AgentAction<?> agentAction) {
        agentActions.add(agentAction);
        turn.setAgentActions(agentActions);
    }

    /**
     * Built once in the constructor and added to main only by stop; its regenerate link calls
     * resend without switching model.
     */
    private JBPanel initCancelCallInfoPanel() {
        cancelCallInfoPanel.setBorder(JBUI.Borders.empty(10, 0, 0, 0));
        LinkLabel<String> reSendText = new LinkLabel<>(LocaleManager.get("re_generate"), null);
        cancelCallInfoPanel.add(reSendText, BorderLayout.CENTER);
        reSendText.addMouseListener(createResendListener());
        JBLabel cancelLabel = new JBLabel(LocaleManager.get("ui.chat.answer.stop.text"));
        cancelLabel.setIcon(AllIcons.General.ShowInfos);
        cancelLabel.setBorder(JBUI.Borders.emptyRight(10));
        cancelCallInfoPanel.add(cancelLabel, BorderLayout.WEST);
        return cancelCallInfoPanel;
    }

    private JBPanel initTRpcErrorInfoPanel() {
        tRpcErrorInfoPanel.setBorder(JBUI.Borders.emptyTop(10));
        tRpcErrorInfoPanel.add(new HtmlEditorPanel(project, LocaleManager.get("ui.chat.tRpc.error.prompt")));
        return tRpcErrorInfoPanel;
    }

    private JBPanel initWorkspaceErrorInfoPanel() {
        workspaceErrorInfoPanel.setBorder(JBUI.Borders.emptyTop(10));
        workspaceErrorInfoPanel.add(new HtmlEditorPanel(project, LocaleManager.get("ui.chat.workspace.error.prompt")));
        return workspaceErrorInfoPanel;
    }

    /**
     * The error panel is reused, so it is cleared before the new result panel is added.
     */
    private JBPanel updateCodeReviewCheckPanel(Consumer.Error error) {
        commandContextErrorInfoPanel.removeAll();
        commandContextErrorInfoPanel.setBorder(JBUI.Borders.emptyTop(10));
        commandContextErrorInfoPanel.add(CodeReviewAnswerComponentUtil.createErrorResultPanel(project, error));
        return commandContextErrorInfoPanel;
    }

    public void start(ChatTriggerData data) {
        start(data, false, false);
    }

    /**
     * Order matters: loadingLabel and lastTriggerData are set before any early return, so a resend
     * after an alert still has data to replay. The disposed-project check comes after clearAll, so
     * the panel is reset even when nothing is sent. When a telemetry span exists, its trace id
     * becomes the message id. Queued tasks run before the request, which is then sent through the
     * queue's completion callback; with no tasks it is sent at once.
     */
    public void start(ChatTriggerData data, boolean isResend, boolean switchDefaultModel) {
        loadingLabel.start();
        lastTriggerData = data;
        if (isResend) {
            clearAll();
        }
        if (project.isDisposed()) {
            clearLoadingLabel();
            return;
        }
        if (isShowTRpcGOAlert(data)) {
            return;
        }
        if (isShowWorkspaceAlert(data)) {
            return;
        }

        Span rootSpan = TelemetryService.getInstance().createRootSpan("submit chat");
        if (rootSpan != null) {
            data.setMessageId(rootSpan.getSpanContext().getTraceId());
        }
        ConversationClient.setRootSpan(rootSpan);
        initAsyncTasks(data);
        if (taskQueue.size() > 0) {
            taskQueue.start(() -> triggerChatAction(data, isResend, switchDefaultModel));
        } else {
            triggerChatAction(data, isResend, switchDefaultModel);
        }
    }

    /**
     * The tests task excludes the others because of the early return. Knowledge-base retrieval and
     * codebase processing can both be queued, in that order, and all of them share loadingPanel
     * and referenceResultPanel.
     */
    private void initAsyncTasks(ChatTriggerData data) {
        if (shouldTriggerTestsTask(data)) {
            taskQueue.addTask(new GenerateTestsTask(project, data, loadingPanel));
            return;
        }
        if (shouldTriggerKnowledgeBaseRetrievalTask(data)) {
            taskQueue.addTask(new KnowledgeBaseRetrievalTask(project, data, loadingPanel, referenceResultPanel));
        }
        if (shouldTriggerCodebaseTask(data)) {
            taskQueue.addTask(new CodeBaseProcessTask(project, data, loadingPanel, referenceResultPanel));
        }
    }

    /**
     * Knowledge variables are only counted when a code-review context is present. Otherwise the
     * result depends only on whether the product config lists knowledge-base ids for this agent
     * and command.
     */
    private boolean shouldTriggerKnowledgeBaseRetrievalTask(ChatTriggerData data) {
        List<Variable> kbVariables = new ArrayList<>();
        if (data.getCodeReviewContext() != null && CollectionUtils.isNotEmpty(data.getVariables())) {
            kbVariables = data.getVariables().stream().filter(v -> v instanceof KnowledgeVariable)
                    .collect(Collectors.toList());
        }
        List<String> knowledgeBaseIds = ProductService.getInstance().getKnowledgeBaseIds(data.getAgent(), data.getCommand());
        return CollectionUtils.isNotEmpty(kbVariables) || CollectionUtils.isNotEmpty(knowledgeBaseIds);
    }

    /**
     * The codebase task runs for code-review requests that carry codebase variables, or for the
     * "workspace" agent with no command.
     */
    private boolean shouldTriggerCodebaseTask(ChatTriggerData data) {
        List<Variable> codebaseVariables = new ArrayList<>();
        if (data.getCodeReviewContext() != null && CollectionUtils.isNotEmpty(data.getVariables())) {
            codebaseVariables = data.getVariables().stream().filter(v -> v instanceof CodebaseVariable)
                    .collect(Collectors.toList());
        }
        boolean workspaceToCodebase = "workspace".equals(data.getAgent())
                && TextUtils.isEmpty(data.getCommand());
        return CollectionUtils.isNotEmpty(codebaseVariables) || workspaceToCodebase;
    }

    private boolean shouldTriggerTestsTask(ChatTriggerData data) {
        return "workspace".equals(data.getAgent())
                && "tests".equals(data.getCommand());
    }

    /**
     * Resets the buffer, so chunks from an earlier attempt are never mixed into this reply. The
     * callback passes the accumulated text, not the single chunk, to the handlers; a null chunk
     * appends nothing.
     */
    private void triggerChatAction(ChatTriggerData data,
                                   boolean isResend,
                                   boolean switchDefaultModel) {
        streamBuffer.setLength(0);
        ChatRequest chatRequest = new ChatRequest(data,
                true,
                project,
                true,
                isResend,
                callbackData -> {
                    String msg = callbackData.getMsg();
                    streamBuffer.append(msg == null ? "" : msg);
                    String strBuffer = streamBuffer.toString();
                    switch (callbackData.getType()) {
                        case STREAM_READ:
                            handleStreamRead(data, strBuffer);
                            break;
                        case STREAM_FINISH:
                            // The status change is delayed by 500 ms, while the finish
                            // notification is published at once.
                            handleStreamFinish(data, strBuffer);
                            messageBus.syncPublisher(ChatTriggerNotifier.TOPIC).onFinish();
                            ThreadManager.getInstance().runDelayUiThreadSave(500, () -> messageBus.syncPublisher(ChatStatusNotifier.TOPIC).onStatusChange(false));
                            break;
                        case ERROR:
                            messageBus.syncPublisher(ChatTriggerNotifier.TOPIC).onFinish();
                            messageBus.syncPublisher(ChatStatusNotifier.TOPIC).onStatusChange(false);
                            LogManager.warn(AnswerComponent.class, "chat 请求调用失败：" + msg);
                            // A cancelled call already shows the stop panel through stop, so the
                            // error display is skipped to avoid adding a second message under it.
                            if (!call.isCancelled()) {
                                handleError(data, callbackData, msg);
                            }
                            break;
                        default:
                            break;
                    }
                });
        chatRequest.setSwitchDefaultModel(switchDefaultModel);
        call = ConversationClient.getInstance(project).submitChat(chatRequest);
        // Casting assumes submitChat returns a ConversationHandler; the turn is what references,
        // agent actions and the toolbar later write to.
        turn = ((ConversationHandler) call).getTurn();
    }

    /**
     * Runs on finish or restore. TREE actions add a tree panel and the pin button, CONFIRM actions
     * add a button, and any other action type, or one that fails to parse, is skipped.
     */
    private void addAgentActionPanel() {
        if (CollectionUtils.isEmpty(agentActions)) {
            return;
        }
        for (AgentAction<?> agentAction : agentActions) {
            String action = agentAction.getAction();
            if (AgentActionType.TREE.toString().equals(action)) {
                TreeAction treeAction = AgentAction.parseTo(agentAction, TreeAction.class);
                if (treeAction != null) {
                    TreeActionPanel treeActionPanel = new TreeActionPanel(project, treeAction);
                    main.add(treeActionPanel);
                    setActionBeforePin();
                }
            } else if (AgentActionType.CONFIRM.toString().equals(action)) {
                ConfirmAction confirmAction = AgentAction.parseTo(agentAction, ConfirmAction.class);
                if (confirmAction != null) {
                    JBPanel confirmPanel = createConfirmButton(confirmAction);
                    main.add(confirmPanel);
                }
            }
        }
    }

    /**
     * Replaces whatever is in the right header with a single pin button and docks that area on the
     * header's east side. Clicking it asks listeners to pin this answer.
     */
    public void setActionBeforePin() {
        topRightPanel.removeAll();
        JButton pinButton = new JButton(LocaleManager.get("ui.chat.agent.pin.button.text"));
        pinButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        pinButton.addActionListener(e -> messageBus.syncPublisher(ChatPinNotifier.TOPIC).pinAnswerTop(this));
        topRightPanel.add(pinButton);
        topHeaderPanel.add(topRightPanel, BorderLayout.EAST);
    }

    /**
     * Only swaps the buttons inside topRightPanel; it shows only if setActionBeforePin has already
     * attached that panel to the header.
     */
    public void setActionsAfterPin(List<JButton> buttons) {
        topRightPanel.removeAll();
        for (JButton button : buttons) {
            topRightPanel.add(button);
        }
    }

    /**
     * Clicking starts a new chat from the action's command, prompt and agent through the tool
     * window, instead of resending this answer.
     */
    private JBPanel createConfirmButton(ConfirmAction action) {
        ConfirmActionData actionData = action.getData();
        JBPanel confirmPanel = new JBPanel(new BorderLayout());
        confirmPanel.setBorder(JBUI.Borders.empty(0, 0, 10, 0));
        JButton button = new JButton(actionData.getTitle());
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.setForeground(Color.WHITE);
        button.setBackground(new Color(0, 120, 212));
        button.setContentAreaFilled(false);
        button.setOpaque(true);
        button.setFocusPainted(false);
        button.setBorderPainted(false);
        button.addActionListener(e -> {
            String command = actionData.getCommand();
            String prompt = actionData.getPrompt();
            String agent = action.getAgent();
            ChatTriggerData chatTriggerData = new ChatTriggerData(command, prompt, agent, null, "user", "");
            CopilotToolWindowFactory.chatIntention(project, chatTriggerData);
        });
        confirmPanel.add(button, BorderLayout.WEST);
        return confirmPanel;
    }

    /**
     * The title gets the reference count, and nothing is added when the list is null or empty.
     */
    private void addReferenceCollapsiblePanel() {
        if (CollectionUtils.isNotEmpty(referenceBeans)) {
            String title = LocaleManager.get("ui.chat.reference.title", referenceBeans.size());
            CollapsiblePanel referencePanel = new CollapsiblePanel(project, title);
            referencePanel.addContent(new ReferencesListPanel(project, referenceBeans));
            main.add(referencePanel);
        }
    }

    private void updateAICRDisplay(ChatTriggerData chatTriggerData, String data) {
    }

    /**
     * invokeLater with project.getDisposed() as the expiry condition skips the update once the
     * project is disposed. Removing panels that are not present does nothing, so this is safe to
     * repeat on every chunk.
     */
    private void updateDisplay(ChatTriggerData chatTriggerData, String data) {
        ApplicationManager.getApplication().invokeLater(() -> {
            main.remove(initContentPanel);
            main.remove(errorActionPanel);
            main.updateUI();
            onMessage(chatTriggerData.getDisplayTextModifier(), data);
            main.updateUI();
        }, project.getDisposed());
    }

    /**
     * Elapsed time is now minus the context's start time and is shown in the result panel. Any
     * exception, including one while saving the comments, adds the empty-file error text instead.
     * A review type other than DIFF, FILE or EDITOR adds nothing.
     */
    private void addCodeReviewDisplayPanel(CodeReviewContext codeReviewContext, String responseJson) {
        if (StringUtils.isEmpty(responseJson)) {
            return;
        }
        try {
            long endTime = System.currentTimeMillis();
            long offsetTime = endTime - codeReviewContext.getStartTime();
            CodeReviewAnswerComponentUtil.saveCodeReviewComments(responseJson);

            switch (codeReviewContext.getFinallyCodeReviewType()) {
                case DIFF: {
                    main.add(CodeReviewAnswerComponentUtil.createDiffResultPanel(project, offsetTime));
                    break;
                }
                case FILE:
                case EDITOR: {
                    main.add(CodeReviewAnswerComponentUtil.createSingleFileResultPanel(project, offsetTime));
                    break;
                }
            }
        } catch (Exception e) {
            main.add(new HtmlEditorPanel(project,
                    LocaleManager.get("ui.chat.answer.ai.cr.error.empty.file")));
        }
    }

    /**
     * Resets only the tracking of streamed panels; panels already added to main stay on screen,
     * and the next onMessage starts indexing from block 0 again.
     */
    private void clearStreamBuffer() {
        streamBuffer.setLength(0);
        dynamicEditorPanels.clear();
        dynamicEditorPanel = null;
        dynamicEditorPanelMap.clear();
    }

    /**
     * Rebuilds main with only the three fixed panels, so the followup panel and any earlier answer
     * content are dropped on resend; agentActions gets a new list rather than being cleared.
     */
    private void clearAll() {
        main.removeAll(); // remove all components
        clearStreamBuffer();
        agentActions = new ArrayList<>();

        loadingPanel.removeAll();
        referenceResultPanel.removeAll();
        main.add(loadingPanel);
        main.add(referenceResultPanel);
        main.add(initContentPanel);
        main.updateUI();
    }

    /**
     * Also stops any queued async tasks, so a finish, error or alert cannot leave retrieval still
     * running.
     */
    private void clearLoadingLabel() {
        loadingLabel.stop();
        topLeftPanel.remove(loadingLabel);
        // interrupt asynchronous task queue
        if (taskQueue.size() > 0) {
            taskQueue.stop();
        }
    }

    /**
     * For code -2147483647 the error object becomes a code-review result panel and the chat is
     * marked finished here. Every other code takes the generic error path.
     */
    private void codeReviewDisplayAfterError(ChatTriggerData chatTriggerData, ChatRequest.CallbackData callbackData, String msg) {
        ApplicationManager.getApplication().invokeLater(() -> {
            switch (callbackData.getCode()) {
                case -2147483647:
                    clearLoadingLabel();
                    main.remove(initContentPanel);
                    main.add(updateCodeReviewCheckPanel(callbackData.getError()));
                    messageBus.syncPublisher(ChatTriggerNotifier.TOPIC).onFinish();
                    messageBus.syncPublisher(ChatStatusNotifier.TOPIC).onStatusChange(false);
                    break;
                default:
                    clearAfterError(chatTriggerData, callbackData, msg);
                    break;
            }
        });
    }

    private void clearAfterError(ChatTriggerData chatTriggerData, ChatRequest.CallbackData callbackData, String msg) {
        clearAfterError(callbackData.getCode(), msg);
    }

    /**
     * Order: the placeholders are removed first, then the error text and links are added, and the
     * buffer is reset last, so a later resend builds new panels.
     */
    private void clearAfterError(int code, String msg) {
        ApplicationManager.getApplication().invokeLater(() -> {
            main.remove(initContentPanel);
            main.remove(errorActionPanel);
            showErrorCodeInfo(code, msg);
            clearLoadingLabel();
            clearStreamBuffer();
            main.updateUI();
        }, project.getDisposed());
    }

    /**
     * Same split as the code-review error handler, but code -2147483647 renders the fix command's
     * request-error panel.
     */
    private void fixCommandDisplayAfterError(ChatTriggerData chatTriggerData, ChatRequest.CallbackData callbackData, String msg) {
        ApplicationManager.getApplication().invokeLater(() -> {
            switch (callbackData.getCode()) {
                case -2147483647:
                    clearLoadingLabel();
                    main.remove(initContentPanel);
                    main.add(updateFixCommandCheckPanel(callbackData.getError()));
                    messageBus.syncPublisher(ChatTriggerNotifier.TOPIC).onFinish();
                    messageBus.syncPublisher(ChatStatusNotifier.TOPIC).onStatusChange(false);
                    break;
                default:
                    clearAfterError(chatTriggerData, callbackData, msg);
                    break;
            }
        });
    }

    private Component updateFixCommandCheckPanel(Consumer.Error error) {
        commandContextErrorInfoPanel.removeAll();
        commandContextErrorInfoPanel.setBorder(JBUI.Borders.emptyTop(10));
        commandContextErrorInfoPanel.add(CommandRequestAnswerComponentUtil.createRequestErrorPanel(project, error));
        return commandContextErrorInfoPanel;
    }

    /**
     * Chooses the message and which links to show for each code. errorActionPanel is emptied
     * first, so repeated errors do not pile up links. The message goes through onMessage, so it
     * renders like streamed markdown, and the link panel is placed below it.
     */
    private void showErrorCodeInfo(int code, String msg) {
        if (code == Integer.MIN_VALUE) {
            return;
        }
        errorActionPanel.setBorder(JBUI.Borders.empty(10, 0, 0, 0));
        errorActionPanel.removeAll();
        LinkLabel<String> reSendText = new LinkLabel<>(LocaleManager.get("re_generate"), null);
        reSendText.addMouseListener(createResendListener());
        LinkLabel<String> contactUsText = new LinkLabel<>(LocaleManager.get("ui.chat.answer.contact.us"), null);
        contactUsText.addMouseListener(createContactUsListener());
        LinkLabel<String> loginLink = new LinkLabel<>(LocaleManager.get("ui.chat.answer.retry.login"), null);
        loginLink.addMouseListener(createLoginListener());
        String errorMsg;
        switch (code) {
            case Integer.MIN_VALUE:
                errorMsg = null;
                break;
            // For -32603 a fixed service-error text is shown with only the contact link.
            case -32603:
                errorMsg = LocaleManager.get("ui.chat.answer.error.service.error");
                errorActionPanel.add(contactUsText, BorderLayout.WEST);
                break;
            // For -2 the server's own message is shown, with regenerate and contact links.
            case -2:
                errorMsg = msg;
                errorActionPanel.add(reSendText, BorderLayout.WEST);
                errorActionPanel.add(contactUsText, BorderLayout.EAST);
                break;
            // These codes mark the login as unhealthy and refresh the status bar. Unless isGFAuth
            // is set, when the current account has both an enterprise name and an enterprise user
            // name, the message is replaced with an account-specific one that is also raised as a
            // notification.
            case 401:
            case 403:
            case 10045:
                LspManager.getInstance().setLoginHealthy(false);
                StatusBarService.getInstance().updateState();
                errorMsg = LocaleManager.get("ui.chat.answer.error.auth");
                errorActionPanel.add(contactUsText, BorderLayout.EAST);
                errorActionPanel.add(loginLink, BorderLayout.WEST);
                if (!ProductService.getInstance().isGFAuth()) {
                    TencentCloudAuthManager tencentCloudAuthManager = new TencentCloudAuthManager(project);
                    AccountInfo currAccountInfo = tencentCloudAuthManager.getCurrAccountInfo();
                    if (currAccountInfo != null && !TextUtils.isEmpty(currAccountInfo.getEnterpriseName()) && !TextUtils.isEmpty(currAccountInfo.getEnterpriseUserName())) {
                        errorMsg = String.format(LocaleManager.get("ui.auth.account.enable.info"), currAccountInfo.getEnterpriseName(), currAccountInfo.getEnterpriseUserName());
                        NotificationService.getInstance().showLoginErrInfo(project, errorMsg, true);
                    }
                }
                break;
            case 429:
                errorMsg = LocaleManager.get("ui.chat.answer.error.service.busy");
                errorActionPanel.add(reSendText, BorderLayout.WEST);
                errorActionPanel.add(contactUsText, BorderLayout.EAST);
                break;
            // Logs the user out and notifies with no link in the panel; setAuthService is called
            // before logout.
            case 10081:
                TencentCloudAuthManager tencentCloudAuthManager = new TencentCloudAuthManager(project);
                tencentCloudAuthManager.setAuthService();
                tencentCloudAuthManager.logout();
                errorMsg = LocaleManager.get("ui.chat.answer.error.ip.white_list");
                NotificationService.getInstance().showLoginErrInfo(project, errorMsg, true);
                break;
            // Builds a model-not-supported message from the selected model's name (its display id
            // if it is configured), lowercased, and from the default model's name, or "" when
            // there is none. The button resends with switchDefaultModel set to true.
            case 11102:
                Model selectedChatModel = CopilotSettingsService.getInstance().getSelectChatModel();
                String modelName = selectedChatModel.getName();
                String modelId = selectedChatModel.getRequestBody().getModel();
                if (selectedChatModel.isConfigured()) {
                    modelName = ModelSelectComponent.getDisplayModelId(modelName, modelId);
                }
                String displayModelName = modelName.toLowerCase();
                Model defaultChatModel = ProductService.getInstance().getDefaultChatModel();
                String defaultModelName = defaultChatModel == null ? "" : defaultChatModel.getName();
                errorMsg = LocaleManager.get("ui.chat.answer.error.model.not.support", displayModelName, defaultModelName);
                errorActionPanel.add(createResendButton(), BorderLayout.WEST);
                errorActionPanel.add(contactUsText, BorderLayout.SOUTH);
                break;
            case 11115:
                errorMsg = LocaleManager.get("ui.chat.answer.error.token.overflow");
                errorActionPanel.add(contactUsText, BorderLayout.WEST);
                break;
            // Unknown codes get a generic tip with login and contact links.
            default:
                errorMsg = LocaleManager.get("ui.chat.answer.error.tip");
                errorActionPanel.add(loginLink, BorderLayout.WEST);
                errorActionPanel.add(contactUsText, BorderLayout.EAST);
        }
        if (errorMsg == null) {
            return;
        }
        onMessage(errorMsg);
        main.add(errorActionPanel);
    }

    /**
     * Clicking resends the last request with switchDefaultModel set to true; the label names the
     * default model, or uses "" when there is none.
     */
    private JBPanel createResendButton() {
        JBPanel resendPanel = new JBPanel(new BorderLayout());
        resendPanel.setBorder(JBUI.Borders.empty(0, 0, 10, 0));
        Model model = ProductService.getInstance().getDefaultChatModel();
        String modelName = model == null ? "" : model.getName();
        JButton button = new JButton(LocaleManager.get("ui.chat.answer.switch.model.button.text", modelName));
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.setForeground(Color.WHITE);
        button.setBackground(new Color(0, 120, 212));
        button.setContentAreaFilled(false);
        button.setOpaque(true);
        button.setFocusPainted(false);
        button.setBorderPainted(false);
        button.addActionListener(e -> resend(true));
        resendPanel.add(button, BorderLayout.WEST);
        return resendPanel;
    }

    /**
     * Shows a no-content notice only when the reply is blank and there are no agent actions.
     * Actions, references and the toolbar are then added in that order, so the toolbar stays at
     * the bottom.
     */
    private void clearAfterFinish(ChatTriggerData chatTriggerData, String strBuffer) {
        ApplicationManager.getApplication().invokeLater(() -> {
            main.remove(initContentPanel);
            clearLoadingLabel();
            clearStreamBuffer();
            if (TextUtils.isBlank(strBuffer) && agentActions.isEmpty()) {
                addHtmlEditPanel(LocaleManager.get("ui.chat.answer.no.content"));
            }
            addAgentActionPanel();
            addReferenceCollapsiblePanel();
            addToolBar(true);
            main.updateUI();
        }, project.getDisposed());
    }

    /**
     * Unlike the normal finish, the final buffer is treated as code-review JSON for the result
     * panel, and agent actions and references are not rendered.
     */
    private void clearAfterAICRFinish(ChatTriggerData chatTriggerData, String strBuffer) {
        ApplicationManager.getApplication().invokeLater(() -> {
            main.remove(initContentPanel);
            clearLoadingLabel();
            clearStreamBuffer();
            addCodeReviewDisplayPanel(chatTriggerData.getCodeReviewContext(), strBuffer);
            addToolBar(true);
            main.updateUI();
        }, project.getDisposed());
    }

    /**
     * Each call adds a new toolbar instance and points answerToolBar at it. In the simple layout
     * mode it starts fully transparent and only appears on hover through showToolBar.
     */
    public void addToolBar(boolean isNeedResend) {
        answerToolBar = new AnswerToolBar(project, this, turn, isNeedResend);
        main.add(answerToolBar);

        if (ProductService.getInstance().isChatSimpleUILayoutOperationEnabled()) {
            isToolbarVisible = false;
            answerToolBar.setOpaque(false);
            answerToolBar.setBackground(new Color(0, 0, 0, 0));
            answerToolBar.setAlpha(0.0f);
        }
    }

    /**
     * Removes the stop-time regenerate panel and disables the toolbar's resend. The UI refresh
     * only runs when a toolbar exists.
     */
    public void removeResend() {
        main.remove(cancelCallInfoPanel);
        if (answerToolBar != null) {
            answerToolBar.disableResendBtn();
            main.updateUI();
        }
    }

    public void removeErrorAction() {
        main.remove(errorActionPanel);
        main.updateUI();
    }

    /**
     * Cancels the request if it is still live and stops queued tasks. The placeholder is then
     * replaced with the stop notice and its regenerate link. Callbacks that arrive after the
     * cancel skip the error display.
     */
    public void stop() {
        if (call != null && !call.isCancelled()) {
            call.cancel();
        }
        if (taskQueue.size() > 0) {
            taskQueue.stop();
        }
        main.remove(initContentPanel);
        main.add(cancelCallInfoPanel);
        clearLoadingLabel();
    }

    private HtmlEditorPanel addHtmlEditPanel(String text) {
        HtmlEditorPanel contentPanel = new HtmlEditorPanel(project, text);
        main.add(contentPanel);
        return contentPanel;
    }

    /**
     * Every code container is also kept in codeTextContainers, which clearStreamBuffer and
     * clearAll leave as is, and getCodeTextContainers exposes it.
     */
    private CodeTextContainer addCodeEditPanel(String text, String language) {
        CodeTextContainer codeTextContainer = new CodeTextContainer(text, project, language, turn);
        codeTextContainer.setName("ChatMessageComponent.containerForCopyAndCodeComponent");
        codeTextContainers.add(codeTextContainer);
        main.add(codeTextContainer);
        return codeTextContainer;
    }

    /**
     * When the only tracked panel so far is an HTML panel and its index now parses as reasoning,
     * that HTML panel stays in main, so its text is blanked to avoid showing the same content
     * twice. The reasoning panel goes inside a collapsible panel that is toggled once right after
     * creation.
     */
    private ReasoningEditorPanel addReasoningEditorPanel(String text) {
        if (dynamicEditorPanels.size() == 1 && dynamicEditorPanel instanceof HtmlEditorPanel) {
            // 由html转为其他类型的面板时，需要将原有的面板内容清空
            dynamicEditorPanel.updateText("");
        }
        ReasoningEditorPanel reasoningEditorPanel = new ReasoningEditorPanel(project, text);
        CollapsiblePanel collapsiblePanel = new CollapsiblePanel(project, LocaleManager.get("ui.chat.switch.model.config.reasoning.tip"));
        collapsiblePanel.addContent(reasoningEditorPanel);
        collapsiblePanel.toggleContent();
        main.add(collapsiblePanel);
        return reasoningEditorPanel;
    }

    private void onMessage(String data) {
        onMessage(null, data);
    }

    /**
     * Parses the whole buffer each time and walks the blocks by index. A block keeps its panel
     * while its type matches, and gets a new panel when it is new or its type changed. For
     * example, "Hi\n```java\nint" gives [HTML, CODE] and creates two panels; the next chunk "x;"
     * gives the same types, so no panels are added and only the last one is updated to "int x;".
     */
    private void onMessage(DisplayTextModifier displayTextModifier, String data) {
        try {
            List<MarkdownBean> markdownList = MarkdownUtils.getMarkdownList(data, true, displayTextModifier);
            MarkdownBean markdownBean;
            String text;
            String language;
            DynamicPanelType currentPanelType;
            for (int i = 0; i < markdownList.size(); i++) {
                markdownBean = markdownList.get(i);
                text = markdownBean.getText();
                language = markdownBean.getLanguage();
                currentPanelType = getDynamicPanelType(markdownBean);
                dynamicEditorPanel = dynamicEditorPanelMap.get(i);
                if (dynamicEditorPanel == null || currentPanelType != dynamicEditorPanel.getType()) {
                    dynamicEditorPanel = createDynamicEditorPanel(currentPanelType, text, language);
                    dynamicEditorPanelMap.put(i, dynamicEditorPanel);
                    dynamicEditorPanels.add(dynamicEditorPanel);
                }
            }
            // Only the last block can still be growing, so earlier panels are not updated again;
            // after the loop, dynamicEditorPanel points at the panel for that last block.
            if (!markdownList.isEmpty()) {
                // 更新最后一个面板内容，后续面板需要添加进来时再动态生成追加
                MarkdownBean currentInputBean = markdownList.get(markdownList.size() - 1);
                text = currentInputBean.getText();
                language = currentInputBean.getLanguage();

                if (dynamicEditorPanel != null) {
                    dynamicEditorPanel.updateText(text);
                    if (dynamicEditorPanel instanceof CodeTextContainer) {
                        // 同步更新代码块的语言
                        ((CodeTextContainer) dynamicEditorPanel).setLanguage(language);
                    }
                }
            }
        } catch (Throwable e) {
            // Logs and rethrows, so the caller still sees the failure.
            LogManager.warn(AnswerComponent.class, "onMessage failed, error: " + e.toString());
            throw e;
        }
    }

    private DynamicEditorPanel createDynamicEditorPanel(DynamicPanelType type, String text, String language) {
        switch (type) {
            case CODE:
                return addCodeEditPanel(text, language);
            case REASONING:
                return addReasoningEditorPanel(text);
            default:
                return addHtmlEditPanel(text);
        }
    }

    /**
     * Code takes priority over reasoning, and anything else is rendered as HTML.
     */
    private DynamicPanelType getDynamicPanelType(MarkdownBean markdownBean) {
        if (markdownBean.isCode()) {
            return DynamicPanelType.CODE;
        } else if (markdownBean.isReasoning()) {
            return DynamicPanelType.REASONING;
        } else {
            return DynamicPanelType.HTML;
        }
    }

    private MouseAdapter createResendListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                resend(false);
            }
        };
    }

    /**
     * Marks the chat busy, replays the last trigger as a resend (which clears the body), and puts
     * the loading label back because clearLoadingLabel removed it. Existing followups are cleared
     * through the bus.
     */
    public void resend(boolean switchDefaultModel) {
        messageBus.syncPublisher(ChatStatusNotifier.TOPIC).onStatusChange(true);
        topLeftPanel.add(loadingLabel, BorderLayout.CENTER);
        start(lastTriggerData, true, switchDefaultModel);
        messageBus.syncPublisher(ChatFollowupNotifier.TOPIC).clearFollowups();
    }

    /**
     * Opens the contact link from product config only when it is present and not empty; otherwise
     * the click does nothing.
     */
    private MouseAdapter createContactUsListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Links links = ProductService.getInstance().getLinks();
                if (links != null && !TextUtils.isEmpty(links.getContactUs())) {
                    String url = links.getContactUs();
                    URLUtils.browse(url);
                }
            }
        };
    }

    /**
     * With isGFAuth the LSP login flow starts; otherwise the auth manager logs out, after
     * setAuthService has been called.
     */
    private MouseAdapter createLoginListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (project == null || project.isDisposed()) {
                    return;
                }
                if (ProductService.getInstance().isGFAuth()) {
                    LspManager.getInstance().gfLogin(project);
                } else {
                    TencentCloudAuthManager tencentCloudAuthManager = new TencentCloudAuthManager(project);
                    tencentCloudAuthManager.setAuthService();
                    tencentCloudAuthManager.logout();
                }
            }
        };
    }

    /**
     * For the "trpc-go" agent with blank input, the request is not sent. The prompt panel is shown
     * and finish and idle status are published, so the input is released; a null agent does not
     * match.
     */
    private boolean isShowTRpcGOAlert(ChatTriggerData data) {
        if ("trpc-go".equals(data.getAgent()) && TextUtils.isBlank(data.getInput())) {
            clearLoadingLabel();
            main.remove(initContentPanel);
            main.add(initTRpcErrorInfoPanel());
            messageBus.syncPublisher(ChatTriggerNotifier.TOPIC).onFinish();
            messageBus.syncPublisher(ChatStatusNotifier.TOPIC).onStatusChange(false);
            return true;
        }
        return false;
    }

    /**
     * The "workspace" agent with no command and blank input shows a prompt panel instead of
     * sending, and finishes the same way as the other alert.
     */
    private boolean isShowWorkspaceAlert(ChatTriggerData data) {
        if ("workspace".equals(data.getAgent())
                && TextUtils.isEmpty(data.getCommand())
                && TextUtils.isBlank(data.getInput())) {
            clearLoadingLabel();
            main.remove(initContentPanel);
            main.add(initWorkspaceErrorInfoPanel());
            messageBus.syncPublisher(ChatTriggerNotifier.TOPIC).onFinish();
            messageBus.syncPublisher(ChatStatusNotifier.TOPIC).onStatusChange(false);
            return true;
        }
        return false;
    }

    /**
     * Restores a stored turn without a request. Knowledge and codebase references are shown
     * through the task classes' showReferenceResult, without running them. The stored answer is
     * passed through replaceDecrypt before rendering, and a workspace code-review turn renders as
     * review results. lastTriggerData is rebuilt from the turn's question with the current editor
     * file, so resend can replay it. The toolbar is added in a later EDT task, so it lands below
     * the content.
     */
    public void setComponent(ChatTriggerData data, Turn turn, Boolean isNeedResend) {
        this.turn = turn;
        main.remove(initContentPanel);
        clearLoadingLabel();
        clearStreamBuffer();
        if (CollectionUtils.isNotEmpty(turn.getKnowledgeBases())) {
            KnowledgeBaseRetrievalTask task = new KnowledgeBaseRetrievalTask(project, data, loadingPanel, referenceResultPanel);
            task.showReferenceResult(turn.getKnowledgeReferences());
        }
        if (CollectionUtils.isNotEmpty(turn.getCodebaseReferences())) {
            CodeBaseProcessTask task = new CodeBaseProcessTask(project, data, loadingPanel, referenceResultPanel);
            task.showReferenceResult(turn.getCodebaseReferences());
        }
        agentActions = turn.getAgentActions();
        addAgentActionPanel();
        referenceBeans = turn.getReferenceBeans();
        addReferenceCollapsiblePanel();
        if (!TextUtils.isEmpty(turn.getAgent())
                && !TextUtils.isEmpty(turn.getCommand())
                && turn.getAgent().equals("workspace")
                && turn.getCommand().equals(Commands.CODE_REVIEW)) {
            addCodeReviewDisplayPanel(data.getCodeReviewContext(), StringEncryptUtils.replaceDecrypt(turn.getAnswer()));
        } else {
            onMessage(TextUtils.isBlank(turn.getAnswer()) ? "" : StringEncryptUtils.replaceDecrypt(turn.getAnswer()));
        }
        ApplicationManager.getApplication().invokeLater(() -> {
            EditorFileInfo editorFileInfo = DocumentUtils.getFileInfo(project, null);
            lastTriggerData = new ChatTriggerData(turn.getCommand(),
                    StringEncryptUtils.replaceDecrypt(turn.getQuestion()),
                    turn.getAgent(),
                    editorFileInfo,
                    "user",
                    "");
            addToolBar(isNeedResend);
        });
        main.updateUI();
    }

    /**
     * The flag guards against revalidating and repainting when the toolbar is already shown or
     * absent; showing restores opacity, alpha and the question background colour.
     */
    private void showToolBar() {
        if (answerToolBar != null && !isToolbarVisible) {
            isToolbarVisible = true;
            answerToolBar.setOpaque(true);
            answerToolBar.setBackground(ColorUtils.getChatQuestionBackgroundColor());
            answerToolBar.setAlpha(1.0f);
            main.revalidate();
            main.repaint();
        }
    }

    /**
     * Hiding reverses showToolBar by making the toolbar fully transparent, and does nothing when
     * it is already hidden or absent.
     */
    private void hideToolBar() {
        if (answerToolBar != null && isToolbarVisible) {
            isToolbarVisible = false;
            answerToolBar.setOpaque(false);
            answerToolBar.setBackground(new Color(0, 0, 0, 0));
            answerToolBar.setAlpha(0.0f);
            main.revalidate();
            main.repaint();
        }
    }

    /**
     * Detaches the hover listeners when the component leaves the hierarchy, under the same mode
     * check used to install them.
     */
    @Override
    public void removeNotify() {
        if (ProductService.getInstance().isChatSimpleUILayoutOperationEnabled()) {
            main.removeMouseListener(mouseAdapter);
            removeMouseListener(mouseAdapter);
        }
        super.removeNotify();
    }

    /**
     * Returns the live list, so callers see every code container this answer has created,
     * including those from earlier attempts.
     */
    public List<CodeTextContainer> getCodeTextContainers() {
        return codeTextContainers;
    }
}
