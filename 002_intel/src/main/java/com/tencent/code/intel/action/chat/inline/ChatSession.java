/*
 * Holds one inline chat request for an editor. On construction it widens the selection to whole
 * lines and records those lines and the start line in an InlineChatDiffData. send() then builds a
 * ChatRequest from the command, input and file info, and submits it with a streaming or
 * non-streaming callback that writes into that same diff data. Before submitting, the session
 * registers itself in ChatSessionManager under its editor. cancel() and the finish callback set
 * the canceled and finish flags that callers read, and handlers should be set before send().
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.inline.InlineCallBack;
import com.tencent.code.intel.bean.inline.InlineChatType;
import com.tencent.code.intel.bean.inline.InlineStreamCallBack;
import com.tencent.code.intel.bean.inline.OnCallHandler;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.inline.InlineChatDiffData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.InlineConversationClient;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.util.CodeContentUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.DocumentUtils;

import org.apache.commons.lang3.StringUtils;

public class ChatSession {
    private final Project project;
    private final Editor editor;
    private String command; // 命令

    /**
     * Shared with the callback built in genCallBack, so replacing it after send() leaves the
     * running callback writing to the old object.
     */
    private InlineChatDiffData inlineChatDiffData; // 编辑器Diff块信息
    /**
     * Null until send() submits successfully, and set back to null when submission throws.
     */
    private Cancellable call; // 消息请求call
    private Boolean enableStream = true; // 是否启用流式回复
    private String input = "";
    /**
     * Set true both by normal completion and by cancel(), so a canceled session also reads as
     * finished; canceled tells the two apart.
     */
    private Boolean isFinish = false; // 是否已完成，区分isCanceled
    private Boolean canceled = false; // 是否取消
    public OnCallHandler finishHandler;
    public OnCallHandler codeBlockEndHandler;
    public OnCallHandler errHandler;

    public ChatSession(Project project, Editor editor) {
        this(project, editor, null);
    }

    /**
     * The command argument is applied only when non-empty; otherwise command stays null and the
     * diff data gets no command or type.
     */
    public ChatSession(Project project, Editor editor, String command) {
        this.project = project;
        this.editor = editor;
        this.inlineChatDiffData = new InlineChatDiffData();

        // Must run before the selection is read, so that the source lines and the start line cover
        // whole lines.
        extendSelection();
        String selection = editor.getSelectionModel().getSelectedText();
        if (selection == null) {
            inlineChatDiffData.setSource(new String[0]);
        } else {
            // Limit -1 keeps trailing empty strings, so text ending in a newline such as "a\nb\n"
            // yields three entries: "a", "b" and "".
            inlineChatDiffData.setSource(selection.split("\n", -1));
        }
        inlineChatDiffData.setStartLineIndex(
                editor.getDocument().getLineNumber(editor.getSelectionModel().getSelectionStart()));
        LogManager.info(ChatSession.class, " get  selection fater extend:" + selection);
        if (StringUtils.isNotEmpty(command)) {
            setCommand(command);
        }
    }

    public void disableStream() {
        this.enableStream = false;
    }

    public void enableStream() {
        this.enableStream = true;
    }

    private void extendSelection() {
        if (editor == null) {
            return;
        }
        int startOffset = CopilotEditorUtils
                .getLineStartOffset(editor, editor.getSelectionModel().getSelectionStart());
        int endOffset = CopilotEditorUtils
                .getLineEndOffsetByOffset(editor, editor.getSelectionModel().getSelectionEnd());
        editor.getSelectionModel().setSelection(startOffset, endOffset);
    }

    /**
     * Keeps the session command and the diff data's command and derived type in step; call this
     * rather than changing either one alone.
     */
    public void setCommand(String command) {
        this.command = command;
        this.inlineChatDiffData.setCommand(command);
        this.inlineChatDiffData.setType(InlineChatType.parseInlineChatType(command));
    }

    /**
     * Builds the request payload from the current command and input plus file info from
     * DocumentUtils; command may be null when none was set.
     */
    public ChatTriggerData getChatTriggerData() {
        EditorFileInfo editorFileInfo = DocumentUtils.getFileInfo(this.project, editor);
        ChatTriggerData chatTriggerData = new ChatTriggerData(
                this.command,
                this.input,
                "inlineChat",
                editorFileInfo,
                "inline-chat",
                ""
        );
        return chatTriggerData;
    }

    /**
     * 检查输入内容是否合法
     *
     * @return 返回true表示检查不合法
     */
    public Boolean checkChatInput() {
        // When the product disables input checking, the input is always reported as valid (false).
        if (!ProductService.getInstance().isChatInputCheckEnable()) {
            LogManager.warn(ChatSession.class, "disable check input");
            return false;
        }
        Boolean isChatInputCheck = CodeContentUtils.checkChatInput(this.project, this.editor, this.input);
        LogManager.info(ChatSession.class, "check input:  " + isChatInputCheck);
        return isChatInputCheck;
    }

    /**
     * finishHandler is read through the wrapper only when the request finishes, but
     * codeBlockEndHandler and errHandler are copied now, so they must be set before send().
     */
    private ChatRequest.Callback genCallBack() {
        OnCallHandler finishHandlerWrapper = new OnCallHandler() {
            @Override
            public void Handle() {
                if (finishHandler != null) {
                    finishHandler.Handle();
                }
                // Set after the user handler runs, so that handler still sees isFinish as false.
                isFinish = true;
            }
        };
        if (this.enableStream) {
            InlineStreamCallBack callback = new InlineStreamCallBack(
                    editor, inlineChatDiffData);
            callback.setFinishHandler(finishHandlerWrapper);
            callback.setCodeBlockEndHandler(codeBlockEndHandler);
            callback.setErrHandler(errHandler);
            return callback;
        }
        // The non-streaming callback receives only the finish wrapper; codeBlockEndHandler and
        // errHandler are not attached to it.
        InlineCallBack callback = new InlineCallBack(
                editor, inlineChatDiffData);
        callback.setFinishHandler(finishHandlerWrapper);
        return callback;
    }

    /**
     * Builds the request and callback first, then returns early if the session was already
     * canceled, so nothing is registered or submitted.
     */
    public void send() {
        ChatTriggerData chatTriggerData = getChatTriggerData();
        ChatRequest chatRequest = new ChatRequest(
                chatTriggerData,
                this.enableStream,
                this.project,
                false,
                false,
                genCallBack()
        );
        if (isCanceled()) {
            return;
        }
        // Replaces any earlier session stored for this editor, so the manager always holds the
        // latest session per editor.
        ChatSessionManager.getInstance().set(this.editor, this);
        try {
            call = InlineConversationClient.getInstance(this.project).submit(chatRequest);
        } catch (Exception e) {
            // A failed submission ends the session here: the callback's finish wrapper never runs,
            // so both flags are set directly and errHandler then finishHandler are called, in that
            // order.
            LogManager.error(ChatSession.class, " catch errror: " + e);
            this.call = null;
            this.canceled = true;
            this.isFinish = true;
            if (errHandler != null) {
                errHandler.Handle();
            }
            if (finishHandler != null) {
                finishHandler.Handle();
            }
        }

    }

    /**
     * Marks the session canceled and finished even if nothing was submitted, which makes a later
     * send() return early; a submitted call is cancelled only if it is not already cancelled.
     */
    public synchronized void cancel() {
        this.canceled = true;
        this.isFinish = true;
        if (this.call != null && !this.call.isCancelled()) {
            this.call.cancel();
        }
    }

    public synchronized Boolean isCanceled() {
        return this.canceled;
    }

    public Project getProject() {
        return project;
    }

    public Editor getEditor() {
        return editor;
    }

    public String getCommand() {
        return command;
    }

    public InlineChatDiffData getInlineChatDiffData() {
        return inlineChatDiffData;
    }

    public Cancellable getCall() {
        return call;
    }

    public Boolean getEnableStream() {
        return enableStream;
    }

    public String getInput() {
        return input;
    }

    public Boolean getIsFinish() {
        return isFinish;
    }

    public Boolean getCanceled() {
        return canceled;
    }

    public OnCallHandler getFinishHandler() {
        return finishHandler;
    }

    public OnCallHandler getCodeBlockEndHandler() {
        return codeBlockEndHandler;
    }

    public OnCallHandler getErrHandler() {
        return errHandler;
    }

    public void setInlineChatDiffData(InlineChatDiffData inlineChatDiffData) {
        this.inlineChatDiffData = inlineChatDiffData;
    }

    public void setCall(Cancellable call) {
        this.call = call;
    }

    public void setEnableStream(Boolean enableStream) {
        this.enableStream = enableStream;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setIsFinish(Boolean isFinish) {
        this.isFinish = isFinish;
    }

    public void setCanceled(Boolean canceled) {
        this.canceled = canceled;
    }

    public void setFinishHandler(OnCallHandler finishHandler) {
        this.finishHandler = finishHandler;
    }

    public void setCodeBlockEndHandler(OnCallHandler codeBlockEndHandler) {
        this.codeBlockEndHandler = codeBlockEndHandler;
    }

    public void setErrHandler(OnCallHandler errHandler) {
        this.errHandler = errHandler;
    }
}
