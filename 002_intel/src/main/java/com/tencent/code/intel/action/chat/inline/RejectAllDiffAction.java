/*
 * Rejects every pending diff block in an editor, first in the plain CodeDiffTask and then in the
 * streaming CodeStreamDiffTask. When the plain task is an apply task, the rejection is also
 * reported through the LSP service as a chat click event tagged with the task's conversation id.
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

public class RejectAllDiffAction extends BaseInlineChatAction {

    public static final String ID = "com.tencent.code.intel.action.chat.inline.RejectAllDiffAction";

    @Override
    public void doAction(Editor editor) {
        // A missing task, or one with no blocks, skips both the rejection and the report.
        CodeDiffTask task = CodeDiffTaskManager.getInstance().getTask(editor);
        if (task != null && !task.getBlocks().isEmpty()) {
            task.rejectAll();
            // Only apply tasks are reported, and the report needs a project, so an editor without
            // one rejects without reporting.
            if (task.isApplyTask()) {
                String conversationId = task.getConversationId();
                Project project = editor.getProject();
                if (project != null) {
                    ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(
                            conversationId, "", Constant.USER_OP.INLINE_APPLY_REJECT_ALL.getContent());
                    LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(project,
                            LspMethods.GFChatClickReport.toString(), params));
                }
            }
        }
        // The streaming task is touched only when inline chat is enabled by both product and
        // settings and the user is logged in; here it is rejected but not cancelled.
        boolean isInlineChatEnabled = ProductService.getInstance().isInlineChatEnabled() &&
                CopilotSettingsService.getInstance().isInlineChatEnable();
        boolean isLogged = GFCopilotService.getInstance().getCopilotLoginState().get();
        if (isInlineChatEnabled && isLogged) {
            CodeStreamDiffTask taskStream = CodeStreamDiffTaskManager.getInstance().getTask(editor);
            if (taskStream != null && !taskStream.getBlocks().isEmpty()) {
                taskStream.rejectAll();
            }
        }
    }
}
