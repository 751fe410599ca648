package com.tencent.code.intel.apibridge.nodeprocess;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.apibridge.extension.extension.command.ExtHostCommands;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NodeRunnerTest {

    /** $onRPCReady sets both service maps: the host's calls are answered and $initializeWorkspace reaches the host. */
    @Test
    void handshakeInitialisesTheWorkspaceOnTheHost() {
        NodeRunner runner = BridgeProgram.runner();
        assertTrue(runner.isNodeProcessAlive() && runner.isReady());
        String workspace = BridgeProgram.awaitOutput("[info] workspace: ", 10_000);
        assertTrue(workspace.contains("[info] workspace: " + BridgeProgram.folder().getFileName()), workspace);
        assertTrue(BridgeProgram.awaitOutput("[info] extension ready", 10_000).contains("MainThreadLogService"));
    }

    /** Replies find their caller by call id; the host's log lines, between the messages, reach the log at their level. */
    @Test
    void repliesReachTheCallerAndLogLinesKeepTheirLevel() throws Exception {
        CompletableFuture<JSONObject> reply = new CompletableFuture<>();
        ExtHostCommands.executeCommand(BridgeProgram.project(), "tbridge.noSuchCommand", List.of(), reply::complete);
        assertNull(reply.get(10, TimeUnit.SECONDS));
        String line = BridgeProgram.awaitOutput("[warn] unknown command tbridge.noSuchCommand", 5_000);
        assertTrue(line.contains(" WARN ") && line.contains("MainThreadLogService"), line);
    }
}
