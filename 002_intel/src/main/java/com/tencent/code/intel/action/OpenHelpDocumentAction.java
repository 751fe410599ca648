/*
 * Top-menu action that reports the click to the language server as a documentation event, then
 * opens the help document address supplied by ProductService. The report goes out whenever there
 * is a project, even if no link is configured.
 */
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

public class OpenHelpDocumentAction extends BaseAnAction {

    public OpenHelpDocumentAction() {
        super(SdkIcons.COPILOT_START_PAGE);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();
        if (project == null) {
            return;
        }

        ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params("", "", Constant.USER_OP.TOP_MENU_DOC.getContent());
        LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));

        // Links may be null or carry a blank help address; either case skips the browser call
        // without any message to the user.
        Links links = ProductService.getInstance().getLinks();

        if (links != null && !TextUtils.isBlank(links.getHelpDocument())) {
            URLUtils.browse(links.getHelpDocument());
        }
    }
}
