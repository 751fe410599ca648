/*
 * Notification button that opens the unit test generation panel for the project and reports,
 * through UnitTestReportManager, that the panel was shown from a notification. The button label
 * comes from the constructor text.
 */
package com.tencent.code.intel.action;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestReportEvents;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestReportRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestShowEntry;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.manager.UnitTestReportManager;
import com.tencent.code.intel.ui.sidebar.ut.UnitTestService;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OpenUtResultAction extends NotificationAction {
    public OpenUtResultAction(@Nullable @NlsContexts.NotificationContent String text) {
        super(text);
    }


    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent, @NotNull Notification notification) {
        Project project = anActionEvent.getProject();
        // Without a project neither the panel nor the report happens, and the notification stays
        // open because it is never expired here.
        if (project != null) {
            UnitTestService.openUnitTestProjectGeneratePanel(project);

            // The request is passed as a supplier rather than built here; its single map entry
            // records the notification as the entry point of the show event.
            UnitTestReportManager.report(() -> {
                HashMap<String, String> map = new HashMap<>();
                map.put("entry", UnitTestShowEntry.NOTIFACATION.toString());
                return UnitTestReportRpcRequest.buildRequest(
                        new UnitTestReportRpcRequest.Params(UnitTestReportEvents.GF_COPILOT_UNIT_TEST_SHOW, map),
                        project,
                        LspMethods.GFUnitTestReport
                );
            });



        }
    }
}
