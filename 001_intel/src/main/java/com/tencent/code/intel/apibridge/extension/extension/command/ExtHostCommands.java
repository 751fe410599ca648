/*
 * Sends command executions to the project's extension host over the NodeRunner RPC channel. Each
 * request is tagged with this class's simple name and uses a method name for one of three command
 * forms: plain, DTO or URI. Every method returns without sending when the project has no
 * NodeRunner, and the reply goes to the complete callback.
 */
package com.tencent.code.intel.apibridge.extension.extension.command;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebarwebview.util.WebUrlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ExtHostCommands {
    public static void executeCommand(Project project, String command, List<Object> args, Consumer<JSONObject> complete) {
        // The command name always comes first, followed by the arguments flattened into the same
        // list.
        List<Object> params = new ArrayList<>();
        params.add(command);
        if (args != null && !args.isEmpty()) {
            params.addAll(args);
        }
        if (NodeRunner.getInstance(project) == null) return;
        NodeRunner.getInstance(project).getRpcChannel().sendReq(ExtHostCommands.class.getSimpleName(),
                "$executeContributedCommand", params, complete);
    }

    public static void executeDtoCommand(Project project, CommandDto command, Consumer<JSONObject> complete) {
        List<Object> params = List.of(command);
        if (NodeRunner.getInstance(project) == null) return;
        NodeRunner.getInstance(project).getRpcChannel().sendReq(ExtHostCommands.class.getSimpleName(),
                "$executeCommandDto", params, complete);
    }

    public static void executeUriCommand(Project project, String url, Consumer<JSONObject> complete) {
        List<Object> params = new ArrayList<>();
        try {
            // The command name is the text between the first ":" and the next "?", so
            // "command:foo.bar?x" gives "foo.bar". A url without ":" throws here, and the
            // exception is logged at info level with nothing sent.
            String[] parts = url.split(":");
            var commandPart = parts[1].split("\\?")[0];
            var json = WebUrlUtil.parseJsonObject(url);
            params.add(commandPart);
            params.add(json);
            if (NodeRunner.getInstance(project) == null) return;
            NodeRunner.getInstance(project).getRpcChannel().sendReq(ExtHostCommands.class.getSimpleName(),
                    "$executeUriCommand", params, complete);
        } catch (Exception e) {
            LogManager.info(ExtHostCommands.class, "executeUriCommand error: " + e.getMessage());
        }
    }
}
