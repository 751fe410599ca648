/*
 * Serves the shell-integration $executeCommand request by finding the Terminal whose instanceId
 * matches and calling its run method. It keeps no registry of its own. Terminals are looked up in
 * the map of MainThreadTerminalService, which is fetched from the project's RPC channel by simple
 * class name, so the terminal must already have been registered there.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.terminal;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.manager.LogManager;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public class MainThreadTerminalShellIntegration extends MainThreadBaseProxy {

    private static final String EXECUTE_COMMAND = "$executeCommand";

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        switch (name) {
            case EXECUTE_COMMAND:
                // args =  [ instanceId, command ]
                String id = args.get(0).toString();
                String command = args.get(1).toString();
                // complete waits for executeCommand to return. When a process starts, Terminal.run
                // sleeps two seconds first, so the reply is delayed by at least that long.
                executeCommand(project, id, command);
                complete.accept(null);
                break;
            default:
                LogManager.warn(MainThreadTerminalShellIntegration.class, "MainThreadTerminalShellIntegration: unknown name: " + name);
                super.handleReq(project, name, args, complete);
        }
    }

    /**
     * Objects.equals compares the boxed Integers by value, so a parsed id still matches outside
     * the small-integer cache. The method returns null when no terminal matches.
     */
    public Terminal findTerminalByInstanceId(Project project, Integer instanceId) {
        MainThreadTerminalService service = getTerminalService(project);
        for (Terminal terminal : service.terminals.values()) {
            if (Objects.equals(terminal.instanceId, instanceId)) {
                return terminal;
            }
        }
        return null;
    }

    private MainThreadTerminalService getTerminalService(Project project) {
        return (MainThreadTerminalService) NodeRunner.getInstance(project)
                .getRpcChannel().getService(MainThreadTerminalService.class.getSimpleName());
    }

    public void executeCommand(Project project, String instanceId, String command) {
        // A non-numeric id throws NumberFormatException to the caller before any lookup, while a
        // missing terminal is only logged.
        Integer targetInstanceId = Integer.valueOf(instanceId);
        Terminal terminal = findTerminalByInstanceId(project, targetInstanceId);
        if (terminal != null) {
            terminal.run(project, command);
        } else {
            LogManager.warn(MainThreadTerminalShellIntegration.class, "MainThreadTerminalShellIntegration: terminal not found: " + targetInstanceId);
        }
    }
}
