package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.product.Links;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.URLUtils;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Top-menu action that reports the click to the language server as a feedback event, then opens
 * the issue feedback address held in the product links. A missing project stops both steps; a
 * missing address stops only the browser step.
 */
public class OpenIssueFeedbackAction extends BaseAnAction {

    public OpenIssueFeedbackAction() {
        super(SdkIcons.COPILOT_ISSUE_FEEDBACK);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();
        if (project == null) {
            return;
        }

        ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params("", "", Constant.USER_OP.TOP_MENU_FEEDBACK.getContent());
        LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));

        // Links may be null or hold a blank feedback address; in either case nothing is opened and
        // no error is shown, though the report was already sent.
        Links links = ProductService.getInstance().getLinks();
        if (links != null && !TextUtils.isBlank(links.getIssueFeedback())) {
            URLUtils.browse(links.getIssueFeedback());
        }

    }
}
