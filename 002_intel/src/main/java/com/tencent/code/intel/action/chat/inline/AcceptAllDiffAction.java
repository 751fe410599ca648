/*
 * Accepts every pending diff block in an editor. It first accepts the chat-apply CodeDiffTask and
 * reports accept-all over LSP when that task came from an apply. It then accepts the streaming
 * CodeStreamDiffTask, but only when inline chat is enabled by both product and settings and the
 * user is logged in.
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.codediff.CodeDiffTask;
import com.tencent.code.intel.manager.codediff.CodeDiffTaskManager;
import com.tencent.code.intel.manager.codediff.CodeStreamDiffTask;
import com.tencent.code.intel.manager.codediff.CodeStreamDiffTaskManager;
import com.tencent.code.intel.product.ProductService;

public class AcceptAllDiffAction extends BaseInlineChatAction {

    public static final String ID = "com.tencent.code.intel.action.chat.inline.AcceptAllDiffAction";

    @Override
    public void doAction(Editor editor) {
        CodeDiffTask task = CodeDiffTaskManager.getInstance().getTask(editor);
        // A missing task or an empty block list skips both the accept and the report.
        if (task != null && !task.getBlocks().isEmpty()) {
            task.acceptAll();
            // 收集会话内容
            if (task.isApplyTask()) {
                String conversationId = task.getConversationId();
                Project project = editor.getProject();
                // When the editor has no project the blocks are still accepted, and only the
                // report is skipped.
                if (project != null) {
                    ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(conversationId, "", Constant.USER_OP.INLINE_APPLY_ACCEPT_ALL.getContent());
                    LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));
                }
            }
        }

        // 同时接收stream任务
        boolean isInlineChatEnabled = ProductService.getInstance().isInlineChatEnabled() &&
                CopilotSettingsService.getInstance().isInlineChatEnable();
        boolean isLogged = GFCopilotService.getInstance().getCopilotLoginState().get();
        // The feature and login check covers only the stream task; the CodeDiffTask above has
        // already been accepted by this point.
        if (!isInlineChatEnabled || !isLogged){
            return;
        }
        CodeStreamDiffTask taskStream = CodeStreamDiffTaskManager.getInstance().getTask(editor);
        if (taskStream != null && !taskStream.getBlocks().isEmpty()) {
            taskStream.acceptAll();
        }
    }

}
