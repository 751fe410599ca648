/*
 * Calls the host-facing MainThreadCommands service directly and checks its reply when
 * _workbench.open names a file that is not on disk.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.command;

import com.alibaba.fastjson2.JSON;
import com.tencent.code.intel.apibridge.BridgeProgram;
import org.junit.jupiter.api.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MainThreadCommandsTest {

    /** _workbench.open of a file that is not on disk answers false: nothing was opened. */
    @Test
    void openOfAMissingFileAnswersFalse() throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        // A file URI in the project folder under a name that is never written.
        String missing = BridgeProgram.folder().resolve("Missing.java").toUri().toString();
        // The arguments are the command id, then its own argument list. answer::complete hands the
        // reply to the future.
        BridgeProgram.runner().getRpcChannel().getService("MainThreadCommands").handleReq(BridgeProgram.project(), "$executeCommand",
                JSON.parseArray("[\"_workbench.open\",[{\"external\":\"" + missing + "\"},null]]"), answer::complete);
        // Waits at most five seconds for the reply.
        assertEquals(false, answer.get(5, TimeUnit.SECONDS));
    }
}
