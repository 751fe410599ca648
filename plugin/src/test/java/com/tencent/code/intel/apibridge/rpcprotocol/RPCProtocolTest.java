/*
 * Checks the bridge's message layer in two ways. From the bridge program's output, it checks that
 * calls the host replays reach MainThreadWindow and MainThreadWorkspace and get their answers.
 * Directly, it checks that JsonRpcUtils decodes a payload into a request or a response by its type
 * field.
 */
package com.tencent.code.intel.apibridge.rpcprotocol;

import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.util.JsonRpcUtils;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RPCProtocolTest {

    /** Calls the host makes reach MainThreadWindow and MainThreadWorkspace by their rpc ids, and their answers go back. */
    @Test
    void hostCallsReachTheirHandlersAndGetAnswers() {
        // The replayed window-state call must be answered with an unfocused window.
        String state = BridgeProgram.awaitOutput("replay 0 MainThreadWindow.$getInitialState -> ", 10_000);
        assertTrue(state.contains("-> {\"isFocused\":false}"), state);
        // The search answer names Main.java in the bridge folder but not notes.txt, so the host's
        // search pattern filters the folder.
        String found = BridgeProgram.awaitOutput("replay 1 MainThreadWorkspace.$startFileSearch -> ", 10_000);
        assertTrue(found.contains(BridgeProgram.folder().resolve("Main.java").toString()), found);
        assertFalse(found.contains("notes.txt"), found);
    }

    /** A payload of type 1 is a request, of type 2 a response; another type is no message. */
    @Test
    void payloadTypeDecidesRequestOrResponse() {
        // Type 1 gives an RPCProtocolReq whose rpcId, callId, name and args come from the matching
        // fields.
        RPCProtocolData request = JsonRpcUtils.parseObject(
                "{\"type\":1,\"rpcId\":3,\"callId\":7,\"name\":\"$getInitialState\",\"args\":[\"a\",2]}", RPCProtocolData.class);
        RPCProtocolReq req = assertInstanceOf(RPCProtocolReq.class, request);
        // The numbers in args compare equal to Integer values, so List.of("a", 2) matches.
        assertEquals(List.of(3, 7, "$getInitialState", List.of("a", 2)), List.of(req.getRpcId(), req.getCallId(), req.getName(), req.getArgs()));
        // Type 2 gives an RPCProtocolRsp whose result object becomes a map.
        RPCProtocolData response = JsonRpcUtils.parseObject("{\"type\":2,\"rpcId\":3,\"callId\":7,\"result\":{\"ok\":true}}", RPCProtocolData.class);
        RPCProtocolRsp rsp = assertInstanceOf(RPCProtocolRsp.class, response);
        assertEquals(7, rsp.getCallId());
        assertEquals(Map.of("ok", true), rsp.getResult());
        // Type 3 matches neither case, and parsing yields null rather than throwing.
        assertNull(JsonRpcUtils.parseObject("{\"type\":3,\"rpcId\":3,\"callId\":7}", RPCProtocolData.class));
    }
}
