/*
 * Writes two values under one key through $setExtensionState, one with the global flag true and
 * one with it false. It then reads each back with $getExtensionStateRaw and the same flag. A store
 * that ignored the flag would return the second value for both reads. The call helper turns the
 * callback into a future and waits five seconds for it.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.storage;

import com.alibaba.fastjson2.JSON;
import com.tencent.code.intel.apibridge.BridgeProgram;
import org.junit.jupiter.api.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MainThreadStorageServiceTest {

    private static Object call(String name, String args) throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        BridgeProgram.runner().getRpcChannel().getService("MainThreadStorageService").handleReq(BridgeProgram.project(),
                name, JSON.parseArray(args), answer::complete);
        return answer.get(5, TimeUnit.SECONDS);
    }

    /** A global and a workspace value of one key are kept apart. */
    @Test
    void globalAndWorkspaceValuesStayApart() throws Exception {
        // The last argument picks the global store (true) or the workspace store (false).
        call("$setExtensionState", "[\"standin.key\",\"global value\",true]");
        call("$setExtensionState", "[\"standin.key\",\"workspace value\",false]");
        assertEquals("global value", call("$getExtensionStateRaw", "[\"standin.key\",true]"));
        assertEquals("workspace value", call("$getExtensionStateRaw", "[\"standin.key\",false]"));
    }
}
