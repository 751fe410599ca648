/*
 * Tells the extension host whether the IDE window gained or lost focus, sending the flag over the
 * project's NodeRunner RPC channel.
 */
package com.tencent.code.intel.apibridge.extension.extension.window;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;

import java.util.List;

/**
 * Notifies the extension host of window state changes
 */
public class ExtHostWindow {
    public static void onDidChangeWindowFocus(Project project, boolean isFocused){
        // With no runner for the project, the notification is silently dropped. The second
        // getInstance call relies on still getting a non-null runner.
        if (NodeRunner.getInstance(project) == null) {
            return;
        }
        NodeRunner.getInstance(project).getRpcChannel().sendReq(ExtHostWindow.class.getSimpleName(), "$onDidChangeWindowFocus", List.of(isFocused), result -> {
        });
    }
}
