/*
 * Mirrors the tabs of the IDE's Terminal tool window into Terminal objects and reports them to the
 * extension host. Nothing is tracked until initialize runs. That call registers every existing tab
 * as opened and active, then listens for tabs being added, removed or selected. Tabs are keyed by
 * display name in terminalMap. Each new Terminal is also put into the shared map of
 * MainThreadTerminalService under its hash code rather than a host id, so lookups by instanceId
 * find it but show by host id does not.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.terminal;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.apibridge.util.TerminalSettingUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class TerminalManager {
    private static final String EXT_TERMINAL_SERVICE = "ExtHostTerminalService";

    private final Project project;
    private final NodeRunner nodeRunner;
    /**
     * Keyed by tab display name, so a second tab with the same name replaces the first entry.
     */
    private final Map<String, Terminal> terminalMap = new ConcurrentHashMap<>();

    public TerminalManager(Project project, NodeRunner nodeRunner) {
        this.project = project;
        this.nodeRunner = nodeRunner;
    }

    public void initialize() {
        // Without a Terminal tool window, no tabs are tracked and no listener is added.
        ToolWindow terminalToolWindow = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
        if (terminalToolWindow != null) {
            ContentManager contentManager = terminalToolWindow.getContentManager();
            
            // 初始化现有的终端
            Content[] contents = contentManager.getContents();
            for (Content content : contents) {
                String terminalName = content.getDisplayName();
                // Each existing tab gets a fresh Terminal and an $acceptTerminalOpened with an
                // empty host id, followed by $acceptActiveTerminalChanged. After the loop, the
                // last tab is the one reported as active.
                Terminal terminal = createTerminal();
                terminalMap.put(terminalName, terminal);
                
                // 通知新的终端连接
                nodeRunner.getRpcChannel().sendReq(
                    EXT_TERMINAL_SERVICE,
                    "$acceptTerminalOpened",
                    List.of(terminal.instanceId, "", terminalName, createTerminalConfig(terminalName)),
                    null);
                
                nodeRunner.getRpcChannel().sendReq(
                    EXT_TERMINAL_SERVICE,
                    "$acceptActiveTerminalChanged",
                    List.of(terminal.instanceId),
                    null);
            }

            // 添加终端变化监听器
            contentManager.addContentManagerListener(new ContentManagerListener() {
                @Override
                public void contentAdded(@NotNull ContentManagerEvent event) {
                    // A new tab is reported as opened only; the active change comes through
                    // selectionChanged.
                    String terminalName = event.getContent().getDisplayName();
                    Terminal terminal = createTerminal();
                    terminalMap.put(terminalName, terminal);
                    
                    nodeRunner.getRpcChannel().sendReq(
                        EXT_TERMINAL_SERVICE,
                        "$acceptTerminalOpened",
                        List.of(terminal.instanceId, "", terminalName, createTerminalConfig(terminalName)),
                        null);
                }

                @Override
                public void contentRemoved(@NotNull ContentManagerEvent event) {
                    String terminalName = event.getContent().getDisplayName();
                    // Only this manager's entry is removed here; the close notice is sent only if
                    // the name was tracked.
                    Terminal terminal = terminalMap.remove(terminalName);
                    
                    if (terminal != null) {
                        nodeRunner.getRpcChannel().sendReq(
                            EXT_TERMINAL_SERVICE,
                            "$acceptTerminalClosed",
                            List.of(terminal.instanceId),
                            null);
                    }
                }

                @Override
                public void selectionChanged(@NotNull ContentManagerEvent event) {
                    String terminalName = event.getContent().getDisplayName();
                    Terminal terminal = terminalMap.get(terminalName);
                    
                    // Only selection events with the add operation, meaning a tab has become
                    // selected, report the active terminal; deselection is ignored.
                    if (terminal != null && event.getOperation() == ContentManagerEvent.ContentOperation.add) {
                        nodeRunner.getRpcChannel().sendReq(
                            EXT_TERMINAL_SERVICE,
                            "$acceptActiveTerminalChanged",
                            List.of(terminal.instanceId),
                            null);
                    }
                }
            });
        }
    }

    private Terminal createTerminal() {
        Terminal terminal = new Terminal();
        // Looks the service up by a literal name equal to the simple class name used elsewhere. If
        // the lookup returns null, the Terminal is tracked only in terminalMap.
        MainThreadTerminalService mainThreadTerminalService = (MainThreadTerminalService) nodeRunner.getRpcChannel()
                .getService("MainThreadTerminalService");
        if (mainThreadTerminalService != null) {
            mainThreadTerminalService.terminals.put(String.valueOf(terminal.hashCode()), terminal);
        }
        return terminal;
    }

    /**
     * The launch config takes the tab name, the configured shell path, and the project base path
     * or, failing that, the IDE home path.
     */
    private TerminalLaunchConfig createTerminalConfig(String name) {
        return new TerminalLaunchConfig(
            name,
            TerminalSettingUtils.getShellPath(),
            project.getBasePath() != null ? project.getBasePath() : PathManager.getHomePath()
        );
    }
}
