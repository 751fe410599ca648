/*
 * Renders an inline chat panel as a block inlay inside an editor, with an input row, a footer of
 * shortcut tips and a busy indicator that only shows while a request runs. On submit, the command
 * comes from the selected slash item, or else from whether any text is selected. The request then
 * either goes to the sidebar chat or runs in place with the input disabled, until a finish, error
 * or code-block-end handler calls closeAll. A resize of any child schedules redraw, which resizes
 * the panel and makes the inlay re-measure it; paint then copies the inlay's bounds onto the
 * panel. The panel is registered with a parent Disposable, so disposing the parent disposes the
 * inlay.
 */
package com.tencent.code.intel.ui.inline;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.ui.RoundedLineBorder;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.AsyncProcessIcon;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.action.chat.inline.ChatSession;
import com.tencent.code.intel.bean.inline.InlineCallBack;
import com.tencent.code.intel.bean.inline.OnCallHandler;
import com.tencent.code.intel.impl.InlineChatService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.codediff.CodeDiffTask;
import com.tencent.code.intel.manager.codediff.CodeDiffTaskManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.InlineConversationClient;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgent;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgentManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatAgentSlashItem;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatActionsPanel;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.ComponentUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.DocumentUtils;
import com.tencent.code.intel.util.PatchExtractorUtils;
import com.tencent.code.intel.util.ShortCutUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * inline聊天界面
 */
public final class InlineChatComponent extends JPanel implements EditorCustomElementRenderer, Disposable {
    /**
     * Used for file info, for routing requests to the sidebar and for the conversation client in
     * send.
     */
    private final Project project;
    private Editor editor;
    /**
     * Null until createInlay runs; the document listener can later point it at a new inlay, and
     * dispose, redraw and that listener all read it.
     */
    @Nullable
    private Inlay<?> inlay;

    private InlineChatTopPanel topPanel;
    private InlineChatInputPanel chatInputPanel;
    private JBPanel bottomPanel;
    private JBPanel processingPanel;

    /**
     * Handle of the most recent request from send or sendUseStream, overwritten on each submit;
     * stop cancels it if it is not already cancelled.
     */
    private com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable call;

    /**
     * Commands that send runs inside the editor; any other command goes to the sidebar.
     * needTriggerToolwindowChat checks this list together with three more commands.
     */
    private final List<String> COMMANDS = List.of("generate", "edit", "doc");

    /**
     * 回调函数
     */
    private InlineCallBack callBack;


    // 选择的代码的起始位置偏移量
    int selectionStart = 0;
    //上一次代码文本的位置
    int codeTextStart = 0;
    //上一次选中的行数
    int selectIndex = 0;
    // 记录每一次的文本内容
    List<String> bufferLines = new ArrayList<>();


    /**
     * Builds a two-row grid (top panel, then footer), hooks the resize and document listeners, and
     * ties this panel's lifetime to parentDisposable.
     */
    public InlineChatComponent(Disposable parentDisposable, Project project, Editor editor) {
        super(new GridBagLayout());
        this.project = project;
        this.editor = editor;

        // The input panel is built first because the top panel's constructor takes it.
        this.chatInputPanel = new InlineChatInputPanel(this, editor);
        this.topPanel = new InlineChatTopPanel(chatInputPanel, editor);

        this.setOpaque(false);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        this.setBackground(ColorUtils.getInlineChatBgColor());
        this.setBorder(this.createBorder());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // weightx 1 with HORIZONTAL fill stretches the top row across the panel's full width.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.add(topPanel, constraints);

        bottomPanel = new JBPanel(new BorderLayout());
        bottomPanel.setBorder(JBUI.Borders.empty(8, 8, 0, 30));


        this.createInlineChatShortcutTip(bottomPanel);
        // The same constraints object is reused; gridy 1 puts the footer below the top row,
        // filling both directions.
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.BOTH;
        this.add(bottomPanel, constraints);

        // Every child gets a resize listener, so any child that changes size (for example the
        // input growing) schedules redraw, and the inlay picks up the new height.
        ComponentUtils.foreachChildComponent(this, (subComponent) -> {
            subComponent.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    redraw();
                }
            });
        });
        editor.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void documentChanged(@NotNull DocumentEvent event) {
                Inlay<?> inlay = getInlay();
                if (inlay != null) {
                    // Inlay的偏移量超出文档长度时，在光标位置重新创建Inlay对象
                    int offset = inlay.getOffset();
                    // Example: an inlay sits at offset 80 and the text shrinks to 40 characters,
                    // so 80 > 40 and a new inlay is created at the caret. The old inlay is
                    // disposed first.
                    if (offset > editor.getDocument().getTextLength()) {
                        inlay.dispose();
                        createInlay(editor.getCaretModel().getPrimaryCaret().getOffset());
                    }
                }
            }
        }, this);
        // After this, disposing parentDisposable calls dispose below, which removes the inlay from
        // the editor.
        Disposer.register(parentDisposable, this);
    }

    /**
     * Adds a block inlay at offset, rendered by this panel, shown above the line (showAbove true)
     * with priority 1. Each call overwrites the inlay field.
     */
    public void createInlay(int offset) {
        inlay = editor.getInlayModel().addBlockElement(offset, false, true, 1, this);
    }

    /**
     * Nests, from outside in: a 12px empty margin, a rounded line in the border colour, a rounded
     * line in the background colour, and an 11px matte in the background colour. Assuming 1px
     * lines, each side is inset 12+1+1+11 = 25px.
     */
    private Border createBorder() {
        Border emptyBorder = JBUI.Borders.empty(12);
        Border roundedLineBorder = new RoundedLineBorder(ColorUtils.getInlineChatBorderColor(), 8, 1);
        return BorderFactory.createCompoundBorder(
            BorderFactory.createCompoundBorder(emptyBorder, roundedLineBorder),
            BorderFactory.createCompoundBorder(
                new RoundedLineBorder(ColorUtils.getInlineChatBgColor(), 8, 1),
                BorderFactory.createMatteBorder(11, 11, 11, 11, ColorUtils.getInlineChatBgColor())
            )
        );
    }

    /**
     * 添加底部的tip提示
     *
     * @param bottomPanel 要添加到的面板
     */
    private void createInlineChatShortcutTip(JBPanel bottomPanel) {

        // The left tip pairs Esc with close and the platform's Enter key text with submit, both
        // labels localized.
        String enterKeyText = ShortCutUtils.getKeyText(KeyEvent.VK_ENTER);
        String leftTip = "Esc (" + LocaleManager.get("ui.chat.inline.action.close") + ")  " + enterKeyText + "(" + LocaleManager.get("submit") + ")";
        JBLabel leftLabel = new JBLabel(leftTip);
        leftLabel.setForeground(Color.GRAY);
        bottomPanel.add(leftLabel, BorderLayout.WEST);

        // init processingPanel
        processingPanel = new JBPanel(new BorderLayout());
        // This spinner and the label beside it sit in processingPanel, which setProcessStatus
        // shows only while a request runs.
        AsyncProcessIcon loadingIcon = new AsyncProcessIcon("loading");
        loadingIcon.setBorder(JBUI.Borders.empty(0, 10, 0, 5));
        processingPanel.add(loadingIcon, BorderLayout.WEST);

        // The cancel tip shows whatever shortcut is bound to the cancel inline chat action id.
        String cancelShortcut = ShortCutUtils.getShortcutText("com.tencent.code.intel.action.chat.inline.CancelInlineChatAction", "");
        String cancelTip = LocaleManager.get("ui.chat.inline.action.generating") + "...(" + cancelShortcut + LocaleManager.get("cancel") + ")";
        JBLabel processingLabel = new JBLabel(cancelTip);
        processingLabel.setForeground(Color.GRAY);
        processingLabel.setBorder(JBUI.Borders.emptyRight(10));
        processingPanel.add(processingLabel, BorderLayout.CENTER);

        bottomPanel.add(processingPanel, BorderLayout.CENTER);
        // Hidden at start; setProcessStatus(true) is the only place that shows it.
        processingPanel.setVisible(false);

        // right tip
        int inputFocusKeyCode = KeyEvent.VK_U;
        // Only a label: it shows Cmd+Shift+U on Mac and Ctrl+Shift+U elsewhere, and no key binding
        // is registered here.
        int modifierMask = SystemInfo.isMac ? KeyEvent.META_DOWN_MASK : KeyEvent.CTRL_DOWN_MASK;
        KeyStroke focusKeyStore = KeyStroke.getKeyStroke(inputFocusKeyCode, modifierMask | KeyEvent.SHIFT_DOWN_MASK);
        String focusKeyText = KeymapUtil.getKeystrokeText(focusKeyStore);
        String rightTip = focusKeyText + "(" + LocaleManager.get("ui.chat.inline.textarea.toggle.focus") + ")";
        JBLabel rightLabel = new JBLabel(rightTip);
        rightLabel.setForeground(Color.GRAY);
        bottomPanel.add(rightLabel, BorderLayout.EAST);

        // The footer paints its own background because the outer panel is set non-opaque.
        bottomPanel.setOpaque(true);
        bottomPanel.setBackground(ColorUtils.getInlineChatBgColor());
    }

    /**
     * Called with true just before a request goes out, and with false from closeAll, stop, the
     * send reroute and handleInlineDiff. It disables the input, swaps send and stop buttons and
     * toggles the busy row together.
     */
    public void setProcessStatus(boolean processing) {
        this.chatInputPanel.getInputComponent().setEnabled(!processing);
        if (processing) {
            // 生成中，需要将按钮变成暂停状态
            this.chatInputPanel.getButtonPanel().showStopButton();
        } else {
            this.chatInputPanel.getButtonPanel().showSendButton();
        }
        this.processingPanel.setVisible(processing);
    }

    @Override
    public void requestFocus() {
        this.chatInputPanel.getInputComponent().requestFocus();
    }

    /**
     * Clears the text and restores the send button; the busy row and the input's enabled state are
     * left to setProcessStatus.
     */
    public void resetInputComponent() {
        this.chatInputPanel.getInputComponent().setText("");
        chatInputPanel.getButtonPanel().showSendButton();
    }

    /**
     * The UI state is reset on the calling thread, then selection removal and closing run on the
     * UI thread. Both send paths use this as their finish handler.
     */
    public void closeAll() {

        // 重置一些基础的状态数据
        setProcessStatus(false);
        // 请求在EDT中线程中执行
        ThreadManager.getInstance().runUiThread(() -> {
            editor.getSelectionModel().removeSelection();
            InlineChatService.getInstance().closeInlineChat(editor);
        });
    }

    /**
     * 检查是否需要弹出到侧边栏进行处理
     */
    private Boolean needTriggerToolwindowChat(ChatSession session) {
        List<String> COMMANDS_EXTRA = List.of("comments", "explain", "optimize");
        String command = session.getCommand();
        if (COMMANDS.contains(command) || COMMANDS_EXTRA.contains(command)) {
            try {
                return session.checkChatInput();
            } catch (Exception ignored) {
                return true;
            }
        }
        return true;
    }

    /**
     * 内联聊天命令转侧边栏聊天命令
     */
    public String covertInlienChatCommandChat(String s) {
        switch (s) {
            case "comments":
                return "comments";
            case "explain":
                return "explain";
            case "optimize":
                return "fix";
            default:
                return "default";
        }
    }

    /**
     * Streaming submit path: it builds a ChatSession, decides between the sidebar and in-place
     * handling, and in place stores the session's call for stop.
     */
    public void sendUseStream() {
        String command = this.getInlineChatCommand();
        String input = chatInputPanel.getInputComponent().getText();
        ChatSession session = new ChatSession(editor.getProject(), editor);
        session.setCommand(command);
        session.setInput(input);

        // Example: if checkChatInput returns true for "optimize", it becomes "fix" and goes
        // through triggerToolwindowChat; for "generate" it becomes "default" and uses
        // triggerToolwindowDefaultChat. Either way the inline chat then closes.
        Boolean needTriggerToolwindow = this.needTriggerToolwindowChat(session);
        if (needTriggerToolwindow) {
            command = this.covertInlienChatCommandChat(command);

            ChatTriggerData chatTriggerData = session.getChatTriggerData();
            //单独处理default场景
            if ("default".equals(command)) {

                this.triggerToolwindowDefaultChat(chatTriggerData);
            } else {
                this.triggerToolwindowChat(command, chatTriggerData);
            }
            closeAll();
            return;
        }

        // One handler serves code-block end, error and finish, so any ending of the stream closes
        // the inline chat.
        OnCallHandler closeAllHandler = new OnCallHandler() {
            @Override
            public void Handle() {
                closeAll();
            }
        };
        setProcessStatus(true);
        session.setCodeBlockEndHandler(closeAllHandler);
        session.setErrHandler(closeAllHandler);
        session.setFinishHandler(closeAllHandler);
        session.send();
        // Read after send() so that the handle belongs to the request that was just started.
        this.call = session.getCall();
    }

    /**
     * Non-streaming submit path: it sends the request through the conversation client with an
     * InlineCallBack that carries the selected lines for diffing.
     */
    public void send() {
        String input = chatInputPanel.getInputComponent().getText();
        String command = this.getInlineChatCommand();
        EditorFileInfo editorFileInfo = DocumentUtils.getFileInfo(this.project, this.editor);
        ChatTriggerData chatTriggerData = new ChatTriggerData(command, input, "inlineChat", editorFileInfo, "inline-chat", "");
        // Example: the slash command "explain" is not in COMMANDS, so it goes to the sidebar, the
        // input is cleared and the inline chat closes without any request from this panel.
        if (!COMMANDS.contains(command)) {
            this.triggerToolwindowChat(command, chatTriggerData);
            resetInputComponent();
            setProcessStatus(false);
            InlineChatService.getInstance().closeInlineChat(editor);
            return;
        }
        setProcessStatus(true);
        InlineChatDiffData inlineChatDiffData = new InlineChatDiffData();
        String selection = editor.getSelectionModel().getSelectedText();
        if (selection == null) {
            // With no selection, the diff source is an empty array rather than null.
            inlineChatDiffData.setSource(new String[]{});
        } else {
            // A limit of -1 keeps trailing empty strings, so "a\nb\n" becomes ["a","b",""] and a
            // final newline still counts as a line.
            inlineChatDiffData.setSource(selection.split("\n", -1));
        }
        inlineChatDiffData.setCommand(command);
        // Stores the zero-based line containing the selection start, so the callback knows where
        // the source lines begin in the document.
        inlineChatDiffData.setStartLineIndex(editor.getDocument().getLineNumber(editor.getSelectionModel().getSelectionStart()));

        this.callBack = new InlineCallBack(editor, inlineChatDiffData);

        OnCallHandler closeAllHandler = new OnCallHandler() {
            @Override
            public void Handle() {
                closeAll();
            }
        };

        // Only the finish handler is set here; stop clears it so a cancelled request does not
        // close the panel.
        this.callBack.setFinishHandler(closeAllHandler);
        ChatRequest chatRequest = new ChatRequest(
            chatTriggerData,
            false,
            project,
            false,
            false,
            this.callBack
        );

        // The returned Cancellable is kept so stop can cancel this request.
        this.call = InlineConversationClient.getInstance(project).submit(chatRequest);
    }

    // 提取命令类型
    private String getInlineChatCommand() {
        boolean hasSelection = editor.getSelectionModel().hasSelection();
        ChatAgentSlashItem selectedCommand = this.chatInputPanel.getInputComponent().getSelectedCommand();
        if (selectedCommand == null) {
            // 如果一个斜线指令也没有，那么根据选中区域的有无，默认使用generate还是edit命令
            return hasSelection ? "edit" : "generate";
        }
        return selectedCommand.getCommand();
    }

    /**
     * Strips the selected command's text from the start of the input with
     * ChatActionsPanel.replaceStart, so the sidebar gets only the user's words. Without a slash
     * command the input is returned unchanged.
     */
    private String getUserInputText(String inputText) {
        ChatAgentSlashItem selectedCommand = this.chatInputPanel.getInputComponent().getSelectedCommand();
        if (selectedCommand == null) {
            return inputText;
        }
        inputText = ChatActionsPanel.replaceStart(inputText, selectedCommand.getCommandText(), "");

        return inputText;
    }

    /**
     * 将inlinechat动作转到侧边栏
     *
     * @param command       执行的命令
     * @param chatTriggerData 执行的命令的数据
     */
    public void triggerToolwindowChat(String command, ChatTriggerData chatTriggerData) {
        // The agent name stays "" when no agent matches the command or the matched agent has no
        // name.
        ChatAgent agent = ChatAgentManager.getInstance().matchBySlashCommand(command);
        String agentName = "";
        if (agent != null && agent.getName() != null) {
            agentName = agent.getName();
        }
        chatTriggerData.setAgent(agentName);
        chatTriggerData.setChatSource("codeAction");
        chatTriggerData.setInput(this.getUserInputText(chatTriggerData.getInput()));
        CopilotToolWindowFactory.chatIntention(this.project, chatTriggerData);
    }

    /**
     * Used when the command maps to "default": agent and command are both forced to "default" no
     * matter what was typed.
     */
    public void triggerToolwindowDefaultChat(ChatTriggerData chatTriggerData) {
        chatTriggerData.setAgent("default");
        chatTriggerData.setCommand("default");
        chatTriggerData.setChatSource("codeAction");
        chatTriggerData.setInput(this.getUserInputText(chatTriggerData.getInput()));
        CopilotToolWindowFactory.chatIntention(this.project, chatTriggerData);
    }

    // region: handle response
    private void handleInlineDiff(String command, String content) {
        ThreadManager.getInstance().runUiThread(() -> {
            int startOffset = editor.getCaretModel().getPrimaryCaret().getOffset();

            String codeText = PatchExtractorUtils.extractFirstCodeBlock(content);
            switch (command) {
                case "generate":
                    handleGenerateText(codeText, startOffset);
                    break;
                case "doc":
                    // If the response has no code block, doc uses the response text without code
                    // blocks instead.
                    codeText = TextUtils.isEmpty(codeText) ? PatchExtractorUtils.extractWithoutCodeBlock(content) : codeText;
                    // 文本末尾保证有一个换行
                    String finalText = StringUtil.endsWithChar(codeText, '\n') ? codeText : codeText + "\n";
                    // 扩选找到最前面、可能不是光标选中的行的第一行
                    startOffset = getStartOffsetForExpandSelection(editor, startOffset);
                    handleGenerateText(finalText, startOffset);
                    break;
                case "edit":
                    handleEditText(codeText);
                    break;
            }
            // Whichever branch ran, the busy state is cleared and the inline chat closes; an
            // unknown command applies nothing but still closes.
            setProcessStatus(false);
            InlineChatService.getInstance().closeInlineChat(editor);
        });
    }

    /**
     * Returns the start of the selection range expanded through the PSI tree, falling back to
     * originalStartOffset when there is no PSI file or no expanded range.
     */
    private int getStartOffsetForExpandSelection(Editor editor, int originalStartOffset) {
        // 获取选中区域，可能什么都没有选中
        TextRange selectedRange = CopilotEditorUtils.getSelectedRange(editor);
        PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
        if (psiFile == null) {
            return originalStartOffset;
        }
        TextRange finalRange = CopilotEditorUtils.expandSelectionRange(psiFile, selectedRange);
        if (finalRange == null) {
            return originalStartOffset;
        }
        return finalRange.getStartOffset();
    }

    private void handleGenerateText(String codeText, int startOffset) {
        // An empty original string makes the diff a pure insertion of codeText at startOffset.
        CodeDiffTask task = new CodeDiffTask(this.editor, startOffset, "", codeText);
        CodeDiffTaskManager.getInstance().run(task);
    }

    private void handleEditText(String codeText) {
        int startOffset = this.editor.getSelectionModel().getSelectionStart();
        String selection = this.editor.getSelectionModel().getSelectedText();
        // The selected text starting at the selection start is the original that the diff replaces
        // with codeText.
        CodeDiffTask task = new CodeDiffTask(this.editor, startOffset, selection, codeText);
        CodeDiffTaskManager.getInstance().run(task);
    }
    // endregion: handle response

    public void stop() {
        // The call may be null if nothing was sent yet; one that is already cancelled is not
        // cancelled again.
        if (call != null && !call.isCancelled()) {
            call.cancel();
        }
        setProcessStatus(false);
        // Focus goes back to the input so the user can edit and resubmit right away.
        requestFocus();
        this.chatInputPanel.getButtonPanel().showSendButton();

        // 停止后不再触发结束回调
        if (this.callBack != null) {
            this.callBack.setFinishHandler(null);
        }
    }

    @Override
    public void dispose() {
        if (inlay != null) {
            inlay.dispose();
        }
    }

    @Override
    public int calcWidthInPixels(@NotNull Inlay inlay) {
        // Both sizes come from the panel's current Swing size, so the inlay's block height follows
        // what redraw sets.
        return this.getSize().width;
    }

    @Override
    public int calcHeightInPixels(@NotNull Inlay inlay) {
        return this.getSize().height;
    }

    @Override
    public void paint(@NotNull Inlay inlay, @NotNull Graphics g, @NotNull Rectangle targetRegion, @NotNull TextAttributes textAttributes) {
        Rectangle it = inlay.getBounds();
        if (it != null && !getBounds().equals(it)) {
            setBounds(it);
            revalidate();
            repaint();
            return;
        }
    }

    public void redraw() {
        // Deferred with invokeLater so that resize events from children are handled after the
        // current layout pass ends.
        ApplicationManager.getApplication().invokeLater(() -> {
            int componentHeight = this.getSize().height;
            int componentMinHeight = this.getMinimumSize().height;
            // Example: current height 120 and minimum 140 gives a size of 800x140. The width is
            // fixed at 800 and is only set when the heights differ.
            if (componentHeight != componentMinHeight) {
                this.setSize(new Dimension(800, this.getMinimumSize().height));
            }
            Inlay<?> inlay = getInlay();
            if (inlay != null) {
                // update makes the inlay call calcWidthInPixels and calcHeightInPixels again to
                // match the new size.
                inlay.update();
            }
            this.revalidate();
            this.repaint();
        });
    }

    public Project getProject() {
        return project;
    }

    public Editor getEditor() {
        return editor;
    }

    @Nullable
    public Inlay<?> getInlay() {
        return inlay;
    }

    public InlineChatTopPanel getTopPanel() {
        return topPanel;
    }

    public InlineChatInputPanel getChatInputPanel() {
        return chatInputPanel;
    }

    public JBPanel getBottomPanel() {
        return bottomPanel;
    }

    public JBPanel getProcessingPanel() {
        return processingPanel;
    }

    /**
     * Null until the first send or sendUseStream.
     */
    public Cancellable getCall() {
        return call;
    }

    /**
     * Returns the List.of list itself, which cannot be modified.
     */
    public List<String> getCOMMANDS() {
        return COMMANDS;
    }

    public InlineCallBack getCallBack() {
        return callBack;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getCodeTextStart() {
        return codeTextStart;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public List<String> getBufferLines() {
        return bufferLines;
    }

    /**
     * Replaces the reference that dispose, redraw and the document listener work with.
     */
    public void setInlay(@Nullable Inlay<?> inlay) {
        this.inlay = inlay;
    }
}
