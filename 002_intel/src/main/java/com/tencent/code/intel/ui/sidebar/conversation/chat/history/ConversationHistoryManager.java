/*
 * Static operations behind the chat history list for switching, renaming, removing, clearing,
 * importing and exporting conversations. Each one uses the project's ConversationClient to read or
 * persist conversations. It then either calls the caller's ConversationUICallback so the list can
 * reload, or calls turnToConversation to redraw the chat page. turnToConversation publishes header
 * and content reloads on the project message bus before switching ChatPagePanel to its
 * conversation state, so listeners already hold the new conversation when the page shows. When the
 * current conversation is removed or everything is cleared, a fresh conversation is created and
 * shown, so the page keeps a current conversation.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.history;

import com.alibaba.fastjson2.JSON;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileChooser.FileChooserDialog;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.FileSaverDescriptor;
import com.intellij.openapi.fileChooser.FileSaverDialog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ChatPagePanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ConversationClient;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatReloadNotifier;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.UUIDUtils;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * 聊天会话历史记录操作
 */
public class ConversationHistoryManager {

    /**
     * 回调
     */
    public interface ConversationUICallback {

        /**
         * 成功回调
         */
        void onSuccess();
    }

    /**
     * 切换会话，也可以切换到新增会话
     *
     * @param project project
     * @param conversation conversation选中的会话
     */
    public static void switchConversation(Project project, Conversation conversation) {
        // 1、切换前先保存当前会话，再设置新的当前会话
        Conversation currConversation = ConversationClient.getInstance(project).getCurrConversation();
        // The save-and-swap runs only for a different conversation, compared by id; choosing the
        // one already open skips persistence and just shows the page again. The outgoing
        // conversation is written back through updateConversation before the new one becomes
        // current.
        if (conversation != null && !conversation.getId().equals(currConversation.getId())) {
            ConversationClient.getInstance(project).updateConversation(project, currConversation);
            ConversationClient.getInstance(project).setCurrConversation(project, conversation);
        }

        // 2、切换到该会话页面
        turnToConversation(project, conversation);
    }

    /**
     * 编辑会话
     *
     * @param project        project
     * @param conversation   conversation选中的会话
     * @param uiCallback uiCallback 回调
     */
    public static void editConversation(Project project, Conversation conversation,
        ConversationUICallback uiCallback) {

        // Renaming is skipped silently while the conversation panel reports it is running, and no
        // callback fires.
        if (CopilotToolWindowFactory.getConversation(project).isRunning()) {
            return; // 会话进行中，不允许编辑
        }

        // 重命名对话框
        ChatRenameDialog renameDialog = new ChatRenameDialog(project, conversation);
        if (!renameDialog.showAndGet()) {
            return; // 用户取消
        }
        String newName = renameDialog.getNewName();
        // A null or empty name leaves the title untouched and does not invoke the callback.
        if (newName == null || newName.isEmpty()) {
            return;
        }
        // 成功修改
        conversation.setTitle(newName);
        // The renamed conversation is persisted before the callback, so a list rebuilt in
        // onSuccess from getAll reads the new title.
        ConversationClient.getInstance(project).updateConversation(project, conversation);
        uiCallback.onSuccess();
    }

    /**
     * 移除会话
     *
     * @param project        project
     * @param conversation   conversation选中的会话
     * @param uiCallback uiCallback 回调
     */
    public static void removeConversation(Project project, Conversation conversation,
        ConversationUICallback uiCallback) {
        if (conversation == null) {
            return;
        }

        // showYesNoDialog returns 0 for the Yes button. Any other result, including closing the
        // dialog, aborts the removal. A null title is shown as an empty string in the dialog
        // title.
        int result = Messages.showYesNoDialog(LocaleManager.get("ui.chat.history.remove.message"),
            LocaleManager.get("ui.chat.history.remove.title",
            conversation.getTitle() != null ? conversation.getTitle() : ""),
            LocaleManager.get("ui.chat.history.remove.yes"), LocaleManager.get("ui.chat.history.remove.no"),
            Messages.getWarningIcon());
        if (result != 0) {
            return;
        }

        // 获取当前会话
        Conversation currConversation = ConversationClient.getInstance(project).getCurrConversation();

        // If the removed conversation is the current one, a new conversation is created and shown
        // before the removal, so the chat page is not left on the deleted one. Removing any other
        // conversation leaves the page alone.
        if (currConversation.getId().equals(conversation.getId())) {
            // 如果被移除的是当前会话，则需要新建会话，保证其正常使用，直接跳转新增的会话页面
            Conversation newConversation = ConversationClient.getInstance(project).newConversation(project);
            turnToConversation(project, newConversation);
        }

        // 移除
        ConversationClient.getInstance(project).removeConversation(project, conversation);
        uiCallback.onSuccess();
    }

    /**
     * 切换到指定的会话
     *
     * @param newConversation newConversation
     */
    public static void turnToConversation(Project project, Conversation newConversation) {
        // 重置标题
        project.getMessageBus().syncPublisher(ChatReloadNotifier.TOPIC).reloadHeader(newConversation);
        // 重新加载会话
        project.getMessageBus().syncPublisher(ChatReloadNotifier.TOPIC).reloadFromConversation(newConversation);
        // 最后切换到主页面
        Objects.requireNonNull(
            (ChatPagePanel)CopilotToolWindowFactory.getConversation(project).getComponent(null))
            .switchState("conversation");
    }

    /**
     * 删除所有会话
     *
     * @param project        project
     */
    public static void removeAllConversation(Project project) {
        // This uses the same confirmation rule as single removal: only a result of 0 (Yes)
        // continues.
        int result = Messages.showYesNoDialog(LocaleManager.get("ui.chat.history.remove.all.message"),
            LocaleManager.get("ui.chat.history.remove.all.title"), LocaleManager.get("ui.chat.history.remove.yes"),
            LocaleManager.get("ui.chat.history.remove.no"), Messages.getWarningIcon());
        if (result != 0) {
            return;
        }

        // 后台删除
        ConversationClient.getInstance(project).removeAll(project);

        // After every stored conversation is wiped, a fresh one is created and shown so the chat
        // page still has a current conversation.
        Conversation newConversation = ConversationClient.getInstance(project).newConversation(project);
        turnToConversation(project, newConversation);
    }

    /**
     * 导入会话
     *
     * @param project        project
     * @param uiCallback uiCallback 成功回调
     */
    public static void importConversation(Project project, ConversationUICallback uiCallback) {
        if (project == null) {
            return;
        }
        // 创建只允许选择一个json文件的描述符
        FileChooserDescriptor singleFileDescriptor = FileChooserDescriptorFactory.createSingleFileDescriptor("json");
        // The chooser allows a single file with a json extension. A cancelled dialog yields null
        // or an empty array, and either one ends the import quietly.
        FileChooserDialog fileChooser =
            FileChooserFactory.getInstance().createFileChooser(singleFileDescriptor, project, null);
        // 显示文件选择器对话框
        VirtualFile[] list = fileChooser.choose(project);
        if (list == null || list.length == 0) {
            return;
        }

        VirtualFile selectedFile = list[0];
        try {
            // The file is read as UTF-8 JSON into a Conversation. A failure in reading or parsing,
            // or a parse that yields null, lands in the catch block, which logs and shows a
            // failure notification instead of throwing.
            String jsonString = new String(selectedFile.contentsToByteArray(), StandardCharsets.UTF_8);

            long currentTime = System.currentTimeMillis();
            Conversation importConversation = JSON.parseObject(jsonString, Conversation.class);
            // The imported copy gets a new id rather than reusing the one in the file. Both
            // timestamps are set to the same current time, so the history list, sorted by update
            // time descending, shows it first.
            importConversation.setId(UUIDUtils.getUUIDWithoutDash());// 重新设置ID
            importConversation.setCreateTime(currentTime);
            importConversation.setUpdateTime(currentTime);

            Conversation newConversation;
            Conversation currConversation = ConversationClient.getInstance(project).getCurrConversation();
            // If the current conversation has no turns yet, it takes the imported title and turns
            // instead of a separate entry being added, and the imported object's new id goes
            // unused. Otherwise the imported conversation is added as its own entry via
            // addConversation.
            if (CollectionUtils.isEmpty(currConversation.getTurns())) {
                // 如果当前会话是新会话，复用该会话
                currConversation.setCreateTime(currentTime);
                currConversation.setTitle(importConversation.getTitle());
                currConversation.setTurns(importConversation.getTurns());
                currConversation.setUpdateTime(currentTime);
                newConversation = currConversation;
            } else {
                // 新增导入会话
                newConversation = ConversationClient.getInstance(project).addConversation(project, importConversation);
            }

            // 保存当前会话
            ConversationClient.getInstance(project).updateConversation(project, currConversation);
            uiCallback.onSuccess();

            // The success notification names whichever conversation received the imported turns.
            NotificationService.getInstance().importConversation(project, newConversation.getTitle(),true);
        } catch (Exception e) {
            LogManager.warn(ConversationHistoryManager.class, "import conversation fail: " + e.getMessage());
            NotificationService.getInstance().importConversation(project, "",false);
        }
    }

    /**
     * 导出会话
     *
     * @param project        project
     * @param conversation   conversation
     */
    public static void exportConversation(Project project, Conversation conversation) {
        if (project == null) {
            return;
        }

        FileSaverDescriptor saveDescriptor =
            new FileSaverDescriptor(LocaleManager.get("ui.chat.export.title"),
                LocaleManager.get("ui.chat.export.desc"), "json");
        // The conversation is serialized before the dialog opens. The suggested file name is its
        // title followed by .json.
        String json = JSON.toJSONString(conversation);

        // 创建文件保存对话框
        FileSaverDialog fileSaverDialog =
            FileChooserFactory.getInstance().createSaveFileDialog(saveDescriptor, project);
        // 显示保存文件对话框并获取用户选择的路径
        VirtualFileWrapper virtualFileWrapper = fileSaverDialog.save(conversation.getTitle() + ".json");
        // A null wrapper means the user cancelled the save dialog.
        if (virtualFileWrapper == null) {
            return;
        }
        // 使用virtualFileWrapper的文件路径保存内容
        VirtualFile virtualFile = virtualFileWrapper.getVirtualFile(true);

        // Writing through a VirtualFile output stream requires a write action, and
        // getVirtualFile(true) creates the file if it does not exist. Try-with-resources closes
        // the stream. The success notification is sent only when the write finishes without an
        // exception, and the early return in the catch block skips it.
        ApplicationManager.getApplication().runWriteAction(() -> {
            try (OutputStream outputStream = virtualFile.getOutputStream(null)) {
                outputStream.write(json.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                LogManager.warn(HistoryListPanel.class,
                    "export conversation save chat json , fail: " + e.getMessage());
                NotificationService.getInstance().exportConversation(project, conversation.getTitle(),false);
                return;
            }
            NotificationService.getInstance().exportConversation(project, conversation.getTitle(),true);
        });
    }
}
