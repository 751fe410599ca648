/*
 * Tells the extension host that configuration is ready. It sends "$onConfigReady" over the
 * project's NodeRunner RPC channel with one ConfigurationData whose scopes and folders are empty,
 * and it ignores the reply.
 */
package com.tencent.code.intel.apibridge.extension.extension.lifecycle;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.extension.configuration.ConfigurationData;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;

import java.util.Collections;
import java.util.List;

/**
 * 生命周期管理
 */
public class ExtHostLifeCycle {
    public static void onConfigReady(Project project) {
        ConfigurationData data = new ConfigurationData();
        data.setConfigurationScopes(Collections.emptyList());
        data.setFolders(Collections.emptyList());
        NodeRunner.getInstance(project).getRpcChannel().sendReq(ExtHostLifeCycle.class.getSimpleName(), "$onConfigReady", List.of(data), p -> {
        });
    }
}
