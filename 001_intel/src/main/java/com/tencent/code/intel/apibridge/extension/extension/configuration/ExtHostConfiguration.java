/*
 * Pushes configuration to the node process through the project's NodeRunner RPC channel,
 * addressing this class's simple name as the target. Each method builds its payload and sends one
 * request, and the reply callback does nothing.
 */
package com.tencent.code.intel.apibridge.extension.extension.configuration;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;

import java.util.Collections;
import java.util.List;

public class ExtHostConfiguration {

    /**
     * 同步配置给node端
     */
    public static void initializeConfiguration(Project project) {
        // The six layers already hold the current setting content from their defaults. Only the
        // two lists need filling, so they serialize as empty lists rather than null.
        ConfigurationData data = new ConfigurationData();
        data.configurationScopes = Collections.emptyList();
        data.folders = Collections.emptyList();
        NodeRunner.getInstance(project).getRpcChannel().sendReq(ExtHostConfiguration.class.getSimpleName(), "$initializeConfiguration", List.of(data), object -> {
        });
    }

    /**
     * 将配置变更同步给node端
     */
    public static void acceptConfigurationChanged(Project project, JSONObject configuration, List<String> keyList) {
        // The layers are rebuilt from SettingService here too, so the node side receives the
        // settings as currently stored. The changed keys travel separately in the
        // ConfigurationChange.
        ConfigurationData data = new ConfigurationData();
        data.configurationScopes = Collections.emptyList();
        data.folders = Collections.emptyList();
        ConfigurationChange change = new ConfigurationChange();
        change.keys = keyList;
        change.overrides = Collections.emptyList();
        // The parameter list has two arguments, the full data and then the change, and that order
        // is part of the request format.
        NodeRunner.getInstance(project).getRpcChannel().sendReq(ExtHostConfiguration.class.getSimpleName(), "$acceptConfigurationChanged", List.of(data, change), object -> {
        });
    }

    public static void setRepositories(Project project) {
        // Passes null as the parameter list, while the other two requests pass a list.
        NodeRunner.getInstance(project).getRpcChannel().sendReq(ExtHostConfiguration.class.getSimpleName(), "$setRepositories", null, object -> {
        });
    }
}
