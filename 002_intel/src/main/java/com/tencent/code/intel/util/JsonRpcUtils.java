/*
 * Frames outgoing JSON-RPC messages with a Content-Length header and splits incoming text back
 * into messages. encode serializes with fastjson2 and prefixes the UTF-8 byte length. decode walks
 * every header in a received buffer and parses each body into a BaseResponse. It then hands the
 * batch to the LSP manager and returns any unread tail, so the caller can prepend it to the next
 * chunk.
 */
package com.tencent.code.intel.util;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.filter.SimplePropertyPreFilter;
import com.tencent.code.intel.bean.item.CutCopilotMessage;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonRpcUtils {
    /**
     * Request ids start at 1 and are shared by all callers; getAndIncrement keeps them unique
     * across threads.
     */
    private static final AtomicLong onlyId = new AtomicLong(1);
    private static final String HEADER = "Content-Length: %d\r\n\r\n";

    public static byte[] encode(Object request, SimplePropertyPreFilter filter) {
        String json = "";
        if (filter == null) {
            json = JSON.toJSONString(request);
        } else {
            json = JSON.toJSONString(request, filter);
        }
        // The length counts UTF-8 bytes, not chars: {"a":"é"} is 9 chars but 10 bytes, giving
        // Content-Length: 10.
        String header = String.format(HEADER, json.getBytes(StandardCharsets.UTF_8).length);
        String data = header + json;
        return data.getBytes(StandardCharsets.UTF_8);
    }

    public static String decodeUri(String message) {
        String uri = "";
        try {
            // The match is greedy, so the uri runs to the last "] is not opened yet"; no match
            // returns an empty string.
            Pattern pattern = Pattern.compile("(Document \\[([\\s\\S]+)\\] is not opened yet.)", Pattern.DOTALL);
            Matcher matcher = pattern.matcher(message);
            if (matcher.find()) {
                uri = matcher.group(2);
            }
        } catch (Exception e) {
            LogManager.warn(JsonRpcUtils.class, e.toString());
        }
        return uri;
    }

    public static CutCopilotMessage decode(String message) {
        List<Object> responses = new ArrayList<>();
        List<BaseResponse> newResponses = new ArrayList<>();
        CutCopilotMessage cutCopilotMessage = new CutCopilotMessage();
        cutCopilotMessage.setMessages(responses);
        cutCopilotMessage.setNewMessages(newResponses);
        cutCopilotMessage.setLeftMsg(message);

        String leftMsg = "";
        try {
            Pattern pattern = Pattern.compile("(Content-Length: (\\d+)\r?\n\r?\n)", Pattern.DOTALL);
            Matcher matcher = pattern.matcher(message);
            while (matcher.find()) {
                // Bytes past length are kept as leftMsg, the start of the next message. If fewer
                // bytes than length arrived, copyOfRange throws and the catch ends the loop.
                // leftMsg then keeps its previous value, which on the first header is the whole
                // input.
                int length = Integer.parseInt(matcher.group(2));
                int headerEndIndex = matcher.end(1);
                byte[] data = message.substring(headerEndIndex).getBytes(StandardCharsets.UTF_8);
                byte[] newData;
                if (data.length != length) {
                    leftMsg = new String(Arrays.copyOfRange(data, length, data.length), StandardCharsets.UTF_8);
                    newData = Arrays.copyOfRange(data, 0, length);
                } else {
                    newData = data;
                    leftMsg = "";
                }
                try {
                    BaseResponse rpcResponse = JSON.parseObject(newData, BaseResponse.class);
                    newResponses.add(rpcResponse);
                } catch (Exception e) {
                    LogManager.warn(JsonRpcUtils.class, e.toString());
                }
                cutCopilotMessage.setLeftMsg(leftMsg);
            }
        } catch (Exception ignored) {
        }
        // This runs even after a parse failure, with whatever responses were decoded. Only
        // newMessages is filled; the messages list stays empty.
        LspManager.getLsp().handleResponses(newResponses);
        return cutCopilotMessage;
    }

    public static Long getUniqueId() {
        return onlyId.getAndIncrement();
    }
}
