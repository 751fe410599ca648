/*
 * Tells the other side that the password under a key changed, over the project's NodeRunner
 * channel, and ignores the reply.
 */
package com.tencent.code.intel.apibridge.extension.extension.secretstate;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;

import java.util.List;

public class ExtHostSecretState {
    public static void onDidChangePassword(Project project, String key) {
        NodeRunner.getInstance(project).getRpcChannel().sendReq(ExtHostSecretState.class.getSimpleName(), "$onDidChangePassword", List.of(key), (obj) -> {
        });
    }
}
