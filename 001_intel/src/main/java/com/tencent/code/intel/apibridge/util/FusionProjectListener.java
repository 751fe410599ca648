/*
 * Ties each open project to the AWT window holding its IDE frame and reports that window's
 * activation and deactivation to ExtHostWindow as focus changes. The bound window and listener
 * live in the project's user data, so re-registration is skipped for the same window and both are
 * detached on closing and on closed. On closed it also releases the project's NodeRunner, except
 * in Gateway host or client mode.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.openapi.project.ModuleListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.openapi.wm.WindowManager;
import com.tencent.code.intel.apibridge.extension.extension.window.ExtHostWindow;
import com.tencent.code.intel.apibridge.nodeprocess.NodeProjectService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.PluginUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import org.jetbrains.annotations.NotNull;

/**
 * 项目监听器：监听项目打开关闭等操作，并绑定window激活(焦点)状态监听器。
 */
public class FusionProjectListener implements ProjectManagerListener, ModuleListener {
    // 项目绑定的 window 及其监听器
    private static final Key<Window> KEY_BOUND_WINDOW = Key.create("fusion.bound.window");
    /**
     * Set together after binding and cleared together on unbinding; a listener is only removed
     * when both are present.
     */
    private static final Key<WindowListener> KEY_WINDOW_LISTENER  = Key.create("fusion.window.listener");


    /**
     * 项目打开时绑定window焦点监听器
     */
    @Override
    public void projectOpened(@NotNull Project project) {
        // The default callbacks are kept, and window binding happens only after them.
        ProjectManagerListener.super.projectOpened(project);
        registerWindowListener(project);
    }

    @Override
    public boolean canCloseProject(@NotNull Project project) {
        // Delegates to the default answer, so this listener never blocks a close.
        return ProjectManagerListener.super.canCloseProject(project);
    }

    @Override
    public void projectClosed(@NotNull Project project) {
        // projectClosing has usually cleared the user data already; in that case this call just
        // writes nulls again.
        unregisterWindowListener(project);
        try {
            // In Gateway host or client mode the runner is not released from here.
            if (isListenerEnabled()) {
                NodeProjectService service = project.getService(NodeProjectService.class);
                // released already when the application closes (CopilotAppLifecycleListener.appClosing)
                if (service.getNodeRunner() != null) {
                    service.getNodeRunner().release();
                }
            }
        } catch(Exception e) {
            // Failures while releasing are logged and do not interrupt project closing.
            LogManager.warn(FusionProjectListener.class, "projectClosed error" + e);
        }
    }

    @Override
    public void projectClosing(@NotNull Project project) {
        ProjectManagerListener.super.projectClosing(project);
        // The window listener is detached as soon as closing starts, so no focus events are
        // reported while the project shuts down.
        unregisterWindowListener(project);
    }

    @Override
    public void projectClosingBeforeSave(@NotNull Project project) {
        ProjectManagerListener.super.projectClosingBeforeSave(project);
    }

    /**
     * True only when the IDE is neither a Gateway host nor a Gateway client.
     */
    private boolean isListenerEnabled() {
        return !PluginUtils.isGatewayHost() && !PluginUtils.isGatewayClient();
    }


    private void registerWindowListener(@NotNull Project project) {
        // When the frame or its window is not available yet, nothing is bound, and this method
        // itself does not retry.
        Window currentWindow = getCurrentWindow(project);

        if (currentWindow == null) {
           return;
        }

        //【防抖】：同样的 Window 及 Listener 不重复绑定
        Window boundWindow = project.getUserData(KEY_BOUND_WINDOW);
        WindowListener boundListener = project.getUserData(KEY_WINDOW_LISTENER);
        // Skips the work only if the same window already has a listener; a different window has
        // its old listener removed first.
        if (boundWindow == currentWindow && boundListener != null) {
            return;
        }

        // 删除旧的
        unregisterWindowListener(project);
        // 绑定新的
        WindowListener listener = new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                LogManager.info(FusionProjectListener.class, "Window activated for project: " + project.getName());
                ExtHostWindow.onDidChangeWindowFocus(project, true);
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
                LogManager.info(FusionProjectListener.class, "Window deactivated for project: " + project.getName());
                ExtHostWindow.onDidChangeWindowFocus(project, false);
            }
        };


        currentWindow.addWindowListener(listener);
        // Storing both after adding the listener lets unregisterWindowListener find exactly this
        // window and listener later.
        project.putUserData(KEY_BOUND_WINDOW, currentWindow);
        project.putUserData(KEY_WINDOW_LISTENER, listener);
    }

    private void unregisterWindowListener(@NotNull Project project) {
        Window boundWindow = project.getUserData(KEY_BOUND_WINDOW);
        WindowListener boundListener = project.getUserData(KEY_WINDOW_LISTENER);

        if (boundWindow != null && boundListener != null) {
            // Any error from removal is swallowed, and the user data is cleared afterwards in
            // every case.
            try {
                boundWindow.removeWindowListener(boundListener);
            } catch (Throwable t) {
            }
        }

        project.putUserData(KEY_BOUND_WINDOW, null);
        project.putUserData(KEY_WINDOW_LISTENER, null);
    }

    private Window getCurrentWindow(@NotNull Project project) {
        IdeFrame ideFrame = WindowManager.getInstance().getIdeFrame(project);
        // 只检查 frame 组件的直接父容器
        if (ideFrame == null) {
            // Null when the project has no frame, the frame has no component, or the component's
            // parent is not a Window.
            return null;
        }
        Component comp = ideFrame.getComponent();
        if (comp == null) {
            return null;
        }
        Container parent = comp.getParent();
        return parent instanceof Window ? (Window) parent : null;
    }
}
