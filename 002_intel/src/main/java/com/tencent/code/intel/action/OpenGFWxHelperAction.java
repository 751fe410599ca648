/*
 * Top-menu action that reports the click to the language server and then opens a helper chat
 * through a custom URI scheme. Both steps need a project; without one nothing happens.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.util.URLUtils;

import org.jetbrains.annotations.NotNull;

public class OpenGFWxHelperAction extends BaseAnAction {

    public OpenGFWxHelperAction() {
        super(SdkIcons.COPILOT_WX_WORK);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();
        if (project == null) {
            return;
        }

        // Only the third field, the operation tag for this menu entry, is filled; the first two
        // are left empty.
        ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params("", "", Constant.USER_OP.TOP_MENU_GONGFENG_HELPER.getContent());
        LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));

        // The report call comes first, so the click is reported before the browser is asked to
        // open the link.
        URLUtils.browse("wxwork://message?uin=1000000000000001");
    }
}
