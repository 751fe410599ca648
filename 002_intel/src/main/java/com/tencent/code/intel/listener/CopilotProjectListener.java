/*
 * Reports project open and close to the language server as workspace folder changes, except on a
 * gateway host or client. Events go through notify, which drops empty or repeated events and
 * queues the rest on WorkspaceFoldersReady, so nothing is sent before other code completes that
 * future. On close, the project's tab manager is also dropped from the tool window factory.
 */
package com.tencent.code.intel.listener;

import com.intellij.openapi.project.ModuleListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;
import com.tencent.code.intel.bean.item.WorkspaceFoldersChangeEvent;
import com.tencent.code.intel.bean.request.Notification.DidChangeWorkspaceFoldersNfRequest;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.util.AgentWorkspaceFoldersUtils;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.PluginUtils;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

public class CopilotProjectListener implements ProjectManagerListener, ModuleListener {
    /**
     * Notifications made before this future completes run when it completes; later ones run at
     * once.
     */
    public static CompletableFuture<Void> WorkspaceFoldersReady = new CompletableFuture<>();

    /**
     * Last event queued, shared by all instances. An equal event in a row is skipped, so when
     * closing and closed build equal removal events, the second is dropped.
     */
    private static WorkspaceFoldersChangeEvent lastEvent;

    @Override
    public void projectClosed(@NotNull Project project) {
        // Removal of the tab manager happens even on gateway, before the enable check.
        CopilotToolWindowFactory.tabManagerMap.remove(project);
        if (isListenerEnabled()) {
            notify(project, AgentWorkspaceFoldersUtils.projectRemovedNotification(project));
        }
    }

    @Override
    public void projectClosing(@NotNull Project project) {
        if (isListenerEnabled()) {
            notify(project, AgentWorkspaceFoldersUtils.projectRemovedNotification(project));
        }
    }

    @Override
    public void projectOpened(@NotNull Project project) {
        if (isListenerEnabled()) {
            notify(project, AgentWorkspaceFoldersUtils.projectAddedNotification(project));
        }
    }

    private void notify(Project project, WorkspaceFoldersChangeEvent event) {
        // No event, or one with neither added nor removed folders, sends nothing.
        if (event == null || (CollectionUtils.isEmpty(event.getAdded()) && CollectionUtils.isEmpty(event.getRemoved()))) {
            return;
        }
        if (lastEvent != null && lastEvent.equals(event)) {
            return;
        }
        lastEvent = event;
        // thenRun sends on the thread that completes the future if it is not done yet, otherwise
        // on the calling thread.
        WorkspaceFoldersReady.thenRun(() -> {
            LogManager.info(CopilotProjectListener.class, "CopilotProjectListener-notify:" + event.toString());
            DidChangeWorkspaceFoldersNfRequest request = new DidChangeWorkspaceFoldersNfRequest(project, new DidChangeWorkspaceFoldersNfRequest.Params(event));
            LspService.getInstance().didChangeWorkspaceFoldersNfRequest(request, null);
        });
    }

    /**
     * 网关地址不允许添加workspace
     */
    private boolean isListenerEnabled(){
        return !PluginUtils.isGatewayHost() && !PluginUtils.isGatewayClient();
    }

}
