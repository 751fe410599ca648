/*
 * Keeps at most one inline chat panel and one progress bar per editor, each placed in the editor
 * as an inlay, and sends editor commands either to them or to the sidebar chat tool window. The
 * toggle methods build the component, add it to the editor's content component, anchor its inlay
 * at the selection start or the caret, and record it in a per-editor map. The close methods undo
 * those steps in reverse and drop the map entry. The two maps are the only shared state; chat
 * session callbacks close the bar through runnables passed to ThreadManager's runUiThread.
 * handleCommand and handleCommandForStream translate an inline command name, then either hand it
 * to the sidebar chat or stream it through a ChatSession while the bar is shown.
 */
package com.tencent.code.intel.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.content.Content;
import com.intellij.util.messages.MessageBus;
import com.tencent.code.intel.action.chat.inline.ChatSession;
import com.tencent.code.intel.bean.inline.OnCallHandler;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.inline.IdeEditorActionRouter;
import com.tencent.code.intel.ui.inline.InlineChatComponent;
import com.tencent.code.intel.ui.inline.InlineChatGutterIcon;
import com.tencent.code.intel.ui.inline.InlineChatProcessBar;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ChatPagePanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequestExtrasSource;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatTextarea;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.EditorSelectionNotify;
import com.tencent.code.intel.util.ComponentUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.DocumentUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;

/**
 * Obtained as an application-level service through getInstance, so one instance is shared by every
 * project and editor; disposing it closes every open panel and bar.
 */
public class InlineChatService implements Disposable {
    /**
     * Keyed by Editor, and put replaces any earlier value, so each editor has at most one panel
     * here; ConcurrentHashMap lets the close-all loops remove entries while iterating values
     * without a ConcurrentModificationException.
     */
    private final Map<Editor, InlineChatComponent> inlineChats = new ConcurrentHashMap<>();
    /**
     * Same one-per-editor rule as the chat map, but for progress bars.
     */
    private final Map<Editor, InlineChatProcessBar> inlineChatProcessBars = new ConcurrentHashMap<>();

    public InlineChatService() {
        // The router receives this service and is initialised once, inside the constructor, when
        // the application first creates the service.
        IdeEditorActionRouter router = new IdeEditorActionRouter(this);
        router.init();
    }

    public static InlineChatService getInstance() {
        Application application = ApplicationManager.getApplication();
        return application.getService(InlineChatService.class);
    }

    @Override
    public void dispose() {
        // Closing runs before clear because closing looks each component up in the map; clear then
        // drops any entry that closing did not remove.
        closeAllInlineChats();
        inlineChats.clear();
        closeAllInlineChatProcessBars();
        inlineChatProcessBars.clear();
    }

    public void closeInlineChat(Editor editor) {
        // A call for an editor with no panel is a no-op, so closing twice is harmless.
        InlineChatComponent inlineChatComponent = inlineChats.get(editor);
        if (inlineChatComponent == null) {
            return;
        }

        // The inlay is disposed and the reference set to null, so the component no longer holds a
        // disposed inlay.
        Inlay<?> inlay = inlineChatComponent.getInlay();
        if (inlay != null) {
            inlay.dispose();
        }
        inlineChatComponent.setInlay(null);
        inlineChatComponent.stop();

        // Removing the Swing child alone leaves stale layout and pixels; revalidate and repaint
        // refresh the content component.
        editor.getContentComponent().remove(inlineChatComponent);
        editor.getContentComponent().revalidate();
        editor.getContentComponent().repaint();
        // The map entry is removed last, so hasOpenInlineChat stays true until the teardown has
        // finished.
        inlineChats.remove(editor);
    }

    public void closeInlineChatProcessBar(Editor editor) {
        InlineChatProcessBar inlineChatProcessBar = inlineChatProcessBars.get(editor);
        if (inlineChatProcessBar == null) {
            return;
        }

        // Mirrors closeInlineChat step for step, for the progress bar map.
        Inlay<?> inlay = inlineChatProcessBar.getInlay();
        if (inlay != null) {
            inlay.dispose();
        }
        inlineChatProcessBar.setInlay(null);
        inlineChatProcessBar.stop();

        editor.getContentComponent().remove(inlineChatProcessBar);
        editor.getContentComponent().revalidate();
        editor.getContentComponent().repaint();
        inlineChatProcessBars.remove(editor);
    }

    public void closeAllInlineChats() {
        // Each close removes its own entry during the loop, which the weakly consistent
        // ConcurrentHashMap iterator tolerates.
        for (InlineChatComponent inlineChat : inlineChats.values()) {
            closeInlineChat(inlineChat.getEditor());
        }
    }

    public void closeAllInlineChatProcessBars() {
        for (InlineChatProcessBar processbar : inlineChatProcessBars.values()) {
            closeInlineChatProcessBar(processbar.getEditor());
        }
    }

    public void openInlineChat(Editor editor) {
        JComponent editorComponent = editor.getComponent();
        // findParent searches the ancestors of the editor's component, so a new panel is only
        // toggled when this editor does not sit inside an InlineChatComponent; toggleInlineChat
        // then decides from the map whether an existing panel is replaced or just closed.
        InlineChatComponent component = ComponentUtils.findParent(editorComponent, InlineChatComponent.class);
        if (component == null) {
            // 目前没有打开聊天框
            toggleInlineChat(editor);
            // 状态改为非选中
            InlineChatGutterIcon.getInstance().cancelPopup();
        }
    }

    public void openInlineChatProcessBar(Editor editor) {
        JComponent editorComponent = editor.getComponent();
        InlineChatProcessBar component = ComponentUtils.findParent(editorComponent, InlineChatProcessBar.class);
        if (component == null) {
            // 目前没有打开聊天框
            toggleInlineChatProcessBar(editor);
            // 状态改为非选中
            InlineChatGutterIcon.getInstance().cancelPopup();
        }
    }

    public void toggleInlineChat(Editor editor) {
        // An existing panel is always closed, and a new one is opened unless the old inlay sat
        // exactly at the caret: with the inlay at 120 and the caret at 120 the call only closes,
        // while with the caret at 300 it closes and reopens at 300.
        boolean trigger = true;
        InlineChatComponent inlineChatComponent = inlineChats.get(editor);
        if (inlineChatComponent != null) {
            Inlay<?> inlineChatInlay = inlineChatComponent.getInlay();
            trigger = (inlineChatInlay == null) || (inlineChatInlay.getOffset() != editor.getCaretModel()
                    .getPrimaryCaret()
                    .getOffset());
            closeInlineChat(editor);
        }
        if (!trigger) {
            return;
        }

        // A panel that existed has already been closed when this early return is taken.
        Project project = editor.getProject();
        if (project == null) {
            return;
        }

        // 初始化
        // 云知协作右键聊天入口初始化(初始化控件）
        InlineChatComponent inlineChat = new InlineChatComponent(this, project, editor);
        editor.getContentComponent().add(inlineChat);
        // 把聊天控件从底部改为选中区域处弹出
        int chatInlayOffset;
        // With a selection from 40 to 90 and the caret at 90, the inlay goes to 40, so the panel
        // appears above the selected code rather than at its end.
        if (editor.getSelectionModel().hasSelection()) {
            chatInlayOffset = editor.getSelectionModel().getSelectionStart();
        } else {
            chatInlayOffset = editor.getCaretModel().getPrimaryCaret().getOffset();
        }
        // 创建组件自身占位（chatInlayOffset表示的是文件里第几个字符处）
        inlineChat.createInlay(chatInlayOffset);

        // 选中输入框（相当于获取焦点）
        IdeFocusManager.getInstance(project).requestFocus(inlineChat.getChatInputPanel().getInputComponent(), true);
        // The entry is recorded only after the inlay exists and focus has been requested; put
        // replaces any entry for the same editor.
        inlineChats.put(editor, inlineChat);
    }

    public void toggleInlineChatProcessBar(Editor editor) {
        boolean trigger = true;
        InlineChatProcessBar inlineChatComponent = inlineChatProcessBars.get(editor);
        if (inlineChatComponent != null) {
            Inlay<?> inlineChatInlay = inlineChatComponent.getInlay();
            trigger = (inlineChatInlay == null) || (inlineChatInlay.getOffset() != editor.getCaretModel()
                    .getPrimaryCaret()
                    .getOffset());
            closeInlineChatProcessBar(editor);
        }
        if (!trigger) {
            return;
        }

        Project project = editor.getProject();
        if (project == null) {
            return;
        }

       InlineChatService service = this;
        // Unlike toggleInlineChat, the bar is built, anchored and put into the map inside the
        // runnable given to runUiThread, and no focus is requested.
        ThreadManager.getInstance().runUiThread(() -> {
            // 初始化
            // 云知协作右键聊天入口初始化(初始化控件）
            InlineChatProcessBar inlineChat = new InlineChatProcessBar(service,project,editor);
            editor.getContentComponent().add(inlineChat);
            // 把聊天控件从底部改为选中区域处弹出
            int chatInlayOffset;
            if (editor.getSelectionModel().hasSelection()) {
                chatInlayOffset = editor.getSelectionModel().getSelectionStart();
            } else {
                chatInlayOffset = editor.getCaretModel().getPrimaryCaret().getOffset();
            }
            // 创建组件自身占位（chatInlayOffset表示的是文件里第几个字符处）
            inlineChat.createInlay(chatInlayOffset);

            inlineChatProcessBars.put(editor, inlineChat);

            // The content component is refreshed here because a child was added; toggleInlineChat
            // does not do this step.
            editor.getContentComponent().revalidate();
            editor.getContentComponent().repaint();
        });

    }

    public boolean hasOpenInlineChat(Editor editor) {
        // True from the end of toggleInlineChat until the end of closeInlineChat, including after
        // cancelInlineChat.
        return inlineChats.containsKey(editor);
    }

    public InlineChatComponent getInlineChat(Editor editor) {
        return inlineChats.get(editor);
    }

    public InlineChatProcessBar getInlineChatProcessBar(Editor editor) {
        return inlineChatProcessBars.get(editor);
    }

    private void dispatchAddSelectionEvt(Editor editor) {
        Project proj = editor.getProject();
        // 设置附件
        MessageBus messageBus = proj.getMessageBus();
        EditorFileInfo fileInfo = DocumentUtils.getFileInfo(proj,editor);
        // Without file information nothing is published, so the sidebar receives no selection.
        if (fileInfo == null) {
            return;
        }

        // syncPublisher calls the topic's subscribers on the project message bus synchronously, in
        // this thread.
        messageBus.syncPublisher(EditorSelectionNotify.TOPIC).addSelection(fileInfo);
    }

    public void openToolwindowChat(Editor editor) {
        Project project = editor.getProject();

        // 把选中区域扩展到行首和行尾
        int startOffset = CopilotEditorUtils.getLineStartOffset(editor, editor.getSelectionModel().getSelectionStart());
        int endOffset = CopilotEditorUtils.getLineEndOffsetByOffset(editor, editor.getSelectionModel().getSelectionEnd());
        // The widened range replaces the user's selection in the editor itself and stays there
        // after the tool window opens.
        editor.getSelectionModel().setSelection(startOffset, endOffset);

        // 打开窗口并处理
        CopilotToolWindowFactory.openWindowAndHandle(project, true,(helper, toolWindow) -> {
            // 设置外部包含 chatPage 页面
            if (helper.haveChatPage()) {
                // 设置tab选中聊天
                Content chatContent = toolWindow.getContentManager().findContent(LocaleManager.get("chat"));
                helper.getContentManager().setSelectedContent(chatContent, true);

                // 触发侧边栏@workspace
                if (chatContent.getComponent() instanceof ChatPagePanel) {
                    // Only when the chat tab's component is a ChatPagePanel with a ChatTextarea
                    // inside is the input filled or the selection attached; focus moves to the
                    // input in both branches.
                    ChatPagePanel chatPagePanel = (ChatPagePanel) chatContent.getComponent();
                    ChatTextarea chatInput = (ChatTextarea) ComponentUtils.findTargetComponent(chatPagePanel, ChatTextarea.class);
                    if (chatInput != null) {
                        if (!ProductService.getInstance().isChatSelectionEnabled()) {
                            // 如果工程选中字符串不被支持
                            chatInput.setText("@workspace ");
                        } else {
                            // 添加当前选中
                            dispatchAddSelectionEvt(editor);
                        }
                        // 设置选中输入
                        IdeFocusManager.getInstance(project).requestFocus(chatInput, true);
                    }
                }
            }
        });
    }

    /**
     * cancel chat in line.
     *
     * @param editor editor
     */
    public void cancelInlineChat(Editor editor) {
        // Only stops the panel: its inlay, its Swing child and its map entry stay, so
        // hasOpenInlineChat still returns true.
        InlineChatComponent inlineChat = this.getInlineChat(editor);
        if (inlineChat == null) {
            return;
        }

        inlineChat.stop();
    }

    public void cancelInlineChatProcessBar(Editor editor) {
        // Likewise leaves the bar and its map entry in place; closeInlineChatProcessBar removes
        // them.
        InlineChatProcessBar processBar = this.getInlineChatProcessBar(editor);
        if (processBar == null) {
            return;
        }
        processBar.stop();
    }

    /*
    将内联聊天的指令转换为聊天指令
         */
    public String covertInlienChatCommandChat(String inlienChatCommand) {
        String commandChat = "";
        // Mapping: explain and comments pass through, optimize becomes fix, and any other name
        // becomes default; a null argument makes the switch on String throw NullPointerException.
        switch (inlienChatCommand) {
        case "explain":
            commandChat = inlienChatCommand;
            break;
        case "comments":
            commandChat = inlienChatCommand;
            break;
        case "optimize":
            commandChat = "fix";
            break;
        default:
            commandChat = "default";
            break;
        }
        return commandChat;
    }
    public void closeInlineChatProcessBarAnResetSelection(Editor editor) {
        // Only closes the bar, through the shared service instance on the UI thread; the selection
        // is left untouched, and only the error handler in handleCommandForStream removes it.
        ThreadManager.getInstance().runUiThread(() -> {
            InlineChatService.getInstance().closeInlineChatProcessBar(editor);
        });
    }

    public void handleCommand(Editor editor, String command) {
        // Guards against a null editor or project, since both are used to build the panel and the
        // file info.
        if (editor == null || editor.getProject() == null) {
            return;
        }
        // 把选中区域扩展到行首和行尾
        int startOffset = CopilotEditorUtils.getLineStartOffset(editor, editor.getSelectionModel().getSelectionStart());
        int endOffset = CopilotEditorUtils.getLineEndOffsetByOffset(editor, editor.getSelectionModel().getSelectionEnd());
        editor.getSelectionModel().setSelection(startOffset, endOffset);

        // 初始化

        // 云知协作右键聊天入口初始化(初始化控件）
        InlineChatComponent inlineChatComponent = new InlineChatComponent(this, editor.getProject(), editor);
        EditorFileInfo fileInfo = DocumentUtils.getFileInfo(editor.getProject(),editor);
        // The file info is taken from the widened selection before translation, and the translated
        // name, for example fix for optimize, goes both into the trigger data and into the call.
        command = covertInlienChatCommandChat(command);
        LogManager.info(InlineChatService.class, "command : " + command);
        // The last argument tags the request with the FLOAT_SHORTCUT source; the variant in
        // handleCommandForStream omits it.
        ChatTriggerData trigger = new ChatTriggerData(command,"","",fileInfo,"inline-chat","",ChatRequestExtrasSource.FLOAT_SHORTCUT.toString());
        inlineChatComponent.triggerToolwindowChat(command, trigger);
    }
    public void handleCommandForStream(Editor editor,String command){
        if (editor == null || editor.getProject() == null) {
            return;
        }
        LogManager.info(InlineChatService.class,"the selection content trigger  chat win open ");
        // The bar is opened before the session is even checked, so it is visible whichever path is
        // taken and each path must close it.
        InlineChatService.getInstance().closeInlineChatProcessBar(editor);
        InlineChatService.getInstance().openInlineChatProcessBar(editor);
        ChatSession chatSession = new ChatSession(editor.getProject(),editor,command);
        // When checkChatInput returns true, the command goes to the sidebar chat as in
        // handleCommand, but without widening the selection or tagging a source; the bar is then
        // closed.
        if(chatSession.checkChatInput()) {
            LogManager.info(InlineChatService.class,"the selection content trigger  chat win open");
            InlineChatComponent inlineChatComponent = new InlineChatComponent(this, editor.getProject(), editor);
            EditorFileInfo fileInfo = DocumentUtils.getFileInfo(editor.getProject(),editor);
            command = covertInlienChatCommandChat(command);
            LogManager.info(InlineChatService.class, "command : " + command);
            ChatTriggerData trigger = new ChatTriggerData(command,"","",fileInfo,"inline-chat","");
            inlineChatComponent.triggerToolwindowChat(command, trigger);
            closeInlineChatProcessBarAnResetSelection(editor);
            return;
        }
        // One handler serves both code-block end and finish; whichever fires first closes the bar,
        // and a later call finds no map entry and returns.
        OnCallHandler onCallHandler = new OnCallHandler() {
            @Override
            public void Handle() {
                closeInlineChatProcessBarAnResetSelection(editor);
            }
        };
        LogManager.info(InlineChatService.class,"the selection content not trigger  chat win open");
        chatSession.setCodeBlockEndHandler(onCallHandler);
        chatSession.setFinishHandler(onCallHandler);
        // On error the selection is also removed before the bar is closed, both on the UI thread.
        chatSession.setErrHandler(new OnCallHandler() {
            @Override
            public void Handle() {
                ThreadManager.getInstance().runUiThread(()->{
                    editor.getSelectionModel().removeSelection();
                    InlineChatService.getInstance().closeInlineChatProcessBar(editor);
                });

            }
        });
        // All three handlers are registered before send, so any callback the session raises finds
        // them in place.
        chatSession.send();
    }
}
