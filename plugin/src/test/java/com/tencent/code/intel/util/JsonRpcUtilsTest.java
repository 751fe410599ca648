package com.tencent.code.intel.util;

import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.bean.item.CutCopilotMessage;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The Content-Length framing of what the language server writes; decode hands what it reads on, so the program runs. */
class JsonRpcUtilsTest {
    private static String frame(String json) {
        return "Content-Length: " + json.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + json;
    }

    private static final String FIRST = frame("{\"jsonrpc\":\"2.0\",\"id\":900000001,\"result\":{\"text\":\"h\u00e9llo \u4f60\u597d\"}}");
    private static final String SECOND = frame("{\"jsonrpc\":\"2.0\",\"method\":\"tlsp/unknown\",\"params\":{\"n\":2}}");

    /** Two messages in one chunk, the first with characters of several bytes: both are read, nothing is left. */
    @Test
    void twoMessagesInOneChunk() {
        LspJobs.project();
        CutCopilotMessage cut = JsonRpcUtils.decode(FIRST + SECOND);
        assertEquals(2, cut.getNewMessages().size());
        assertEquals("h\u00e9llo \u4f60\u597d", cut.getNewMessages().get(0).getResult() instanceof com.alibaba.fastjson2.JSONObject json
                ? json.getString("text") : null);
        assertEquals("tlsp/unknown", cut.getNewMessages().get(1).getMethod());
        assertEquals("", cut.getLeftMsg());
    }

    /** A message split across chunks (also inside its header) is kept until the rest arrives, then read once. */
    @Test
    void messageSplitAcrossChunks() {
        LspJobs.project();
        int inBody = FIRST.length() + SECOND.indexOf("\"params\"");
        CutCopilotMessage cut = JsonRpcUtils.decode((FIRST + SECOND).substring(0, inBody));
        assertEquals(1, cut.getNewMessages().size());
        assertEquals(SECOND.substring(0, SECOND.indexOf("\"params\"")), cut.getLeftMsg());
        CutCopilotMessage rest = JsonRpcUtils.decode(cut.getLeftMsg() + SECOND.substring(SECOND.indexOf("\"params\"")));
        assertEquals(1, rest.getNewMessages().size());
        assertEquals("", rest.getLeftMsg());

        CutCopilotMessage header = JsonRpcUtils.decode(FIRST + "Content-Len");
        assertEquals(1, header.getNewMessages().size());
        assertEquals("Content-Len", header.getLeftMsg());
        assertEquals(0, JsonRpcUtils.decode(SECOND.substring(0, 20)).getNewMessages().size());
    }

    /** A message whose body is not JSON is dropped, and the message after it is still read. */
    @Test
    void badMessageDoesNotBlockTheNext() {
        LspJobs.project();
        CutCopilotMessage cut = JsonRpcUtils.decode(frame("{not json") + SECOND);
        assertEquals(1, cut.getNewMessages().size());
        assertEquals("tlsp/unknown", cut.getNewMessages().get(0).getMethod());
        assertEquals("", cut.getLeftMsg());
    }
}
