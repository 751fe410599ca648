/*
 * Handles terminal requests that the extension host sends over the RPC channel: create a terminal,
 * show it, and send text to it. A created Terminal is stored in the shared terminals map under the
 * host's id. Its own numeric instanceId is reported back through $acceptTerminalOpened and
 * $acceptActiveTerminalChanged. show looks terminals up by that host id, while setText and the
 * shell-integration service scan the map's values by instanceId, so a terminal must exist here
 * before either can reach it. Any other request name falls through to the base proxy.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.terminal;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.apibridge.util.TerminalSettingUtils;
import com.tencent.code.intel.manager.LogManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class MainThreadTerminalService extends MainThreadBaseProxy {

    private static final String CREATE_TERMINAL = "$createTerminal";
    private static final String SHOW = "$show";
    private static final String SEND_TEXT = "$sendText";
    private static final String EXT_TERMINAL_SERVICE = "ExtHostTerminalService";

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        // args[0] is the host id for create and show but the numeric instanceId for $sendText,
        // whose text is args[1]. For show and $sendText, complete is called as soon as the local
        // method returns.
        switch (name) {
            case CREATE_TERMINAL:
                String extHostTerminalId = args.get(0).toString();
                createTerminal(project, extHostTerminalId, complete);
                break;
            case SHOW:
                extHostTerminalId = args.get(0).toString();
                show(project, extHostTerminalId);
                complete.accept(null);
                break;
            case SEND_TEXT:
                String instanceId = args.get(0).toString();
                setText(project, instanceId, args.get(1).toString());
                complete.accept(null);
                break;
            default:
                super.handleReq(project, name, args, complete);
        }
    }


    /**
     * Also read by MainThreadTerminalShellIntegration and filled by TerminalManager. Keys are host
     * ids here but hash codes there, so lookups by instanceId go through the values.
     */
    public final Map<String, Terminal> terminals = new ConcurrentHashMap<>();

    public void createTerminal(Project project, String extHostTerminalId, Consumer<Object> complete) {
        Terminal terminal = new Terminal();
        // A repeated host id replaces the earlier Terminal in the map; the new one still gets a
        // fresh instanceId.
        terminals.put(extHostTerminalId, terminal);
        LogManager.warn(MainThreadTerminalService.class, "createTerminal id=instanceid=" + terminal.instanceId);
        TerminalLaunchConfig config = new TerminalLaunchConfig("Craft", TerminalSettingUtils.getShellPath(), project.getBasePath());
        // Both notifications are sent with a null callback, and complete is invoked without
        // waiting for them.
        NodeRunner.getInstance(project).getRpcChannel().sendReq(EXT_TERMINAL_SERVICE,
                "$acceptTerminalOpened",
                List.of(terminal.instanceId, extHostTerminalId, "Craft", config), null);
        NodeRunner.getInstance(project).getRpcChannel().sendReq(EXT_TERMINAL_SERVICE,
                "$acceptActiveTerminalChanged",
                List.of(terminal.instanceId), null);
        complete.accept(null);
    }

    public void show(Project project, String extHostTerminalId) {
        LogManager.warn(MainThreadTerminalService.class, "show id=" + extHostTerminalId);
        Terminal terminal = terminals.get(extHostTerminalId);
        if (terminal != null) {
            terminal.show(project);
        } else {
            LogManager.warn(MainThreadTerminalService.class, "terminal is null");
        }
    }

    public void setText(Project project, String instanceId, String message) {
        // Integer.valueOf throws NumberFormatException for a non-numeric id. Because instance ids
        // come from a static counter, at most one terminal matches the scan.
        Terminal terminal = terminals.values().stream().filter(t -> t.instanceId.equals(Integer.valueOf(instanceId))).findFirst().orElse(null);
        if (terminal != null) {
            terminal.setText(project, message);
        } else {
            LogManager.warn(MainThreadTerminalService.class, "terminal is null");
        }
    }
}
