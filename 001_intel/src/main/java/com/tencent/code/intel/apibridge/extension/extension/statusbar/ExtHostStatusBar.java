/*
 * Requests the tooltip for a status bar item id over the project's NodeRunner channel and hands
 * the caller the reply's toString text.
 */
package com.tencent.code.intel.apibridge.extension.extension.statusbar;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;

import java.util.List;
import java.util.function.Consumer;

public class ExtHostStatusBar {
    public static void provideToolTip(Project project, String id, Consumer<String> complete) {
        NodeRunner.getInstance(project).getRpcChannel().sendReq(ExtHostStatusBar.class.getSimpleName(), "$provideToolTip", List.of(id), (object) -> {
            complete.accept(object.toString());
        });
    }
}
