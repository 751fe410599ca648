/*
 * Answers window requests from the extension host: $getInitialState reports whether the project's
 * IDE frame sits in the active window, and every other name goes to the base proxy.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.window;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.openapi.wm.WindowManager;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.manager.ThreadManager;

import java.awt.Window;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * ExtHost and Main Thread: window state
 *
 * $getInitialState(): {isFocused}, the focus state that ExtHostWindow.$onDidChangeWindowFocus updates later
 */
public class MainThreadWindow extends MainThreadBaseProxy {

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        switch (name) {
            // The check and the reply both run on the UI thread, since the check reads Swing
            // window state.
            case "$getInitialState" -> ThreadManager.getInstance().runUiThread(() -> complete.accept(Map.of("isFocused", isFocused(project))));
            default -> super.handleReq(project, name, args, complete);
        }
    }

    private boolean isFocused(Project project) {
        IdeFrame ideFrame = WindowManager.getInstance().getIdeFrame(project);
        // A project with no frame, or a frame with no component, counts as not focused.
        if (ideFrame == null || ideFrame.getComponent() == null) {
            return false;
        }
        // Focus is judged by whether the frame's top-level window is the active one in AWT.
        Window window = SwingUtilities.getWindowAncestor(ideFrame.getComponent());
        return window != null && window.isActive();
    }
}
