/*
 * Wraps fastjson2 conversions and implements Content-Length framed messaging. Every conversion
 * goes through parseJsonWithClassLoader, which swaps the thread's context class loader only inside
 * one particular IDE. encode frames an outgoing object; decode splits incoming text into frames,
 * parses each as BaseResponse, hands them to the LSP manager and returns the unconsumed tail.
 */
package com.tencent.code.intel.util;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.JSONWriter;
import com.alibaba.fastjson2.TypeReference;
import com.alibaba.fastjson2.filter.Filter;
import com.alibaba.fastjson2.filter.SimplePropertyPreFilter;
import com.intellij.openapi.application.ApplicationInfo;
import com.tencent.code.intel.bean.item.CutCopilotMessage;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.callback.ObjectRunnable;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;

public class JsonRpcUtils {
    /**
     * Shared request id counter starting at 1; getAndIncrement keeps ids distinct across threads.
     */
    private static final AtomicLong onlyId = new AtomicLong(1);

    /**
     * The length counts UTF-8 bytes of the body, not characters.
     */
    private static final String HEADER = "Content-Length: %d\r\n\r\n";

    private static final String  DEVECO_STUDIO = "DevEco Studio";

    public static <T> T toJavaObject(Object data, Class<T> classType) {
        return parseJsonWithClassLoader(classType, () -> JSON.to(classType, data));
    }

    public static String toJSONString(Object object, Filter filter) {
        return parseJsonWithClassLoader(String.class, () -> JSON.toJSONString(object, filter, JSONWriter.Feature.LargeObject));
    }

    public static String toJSONString(Object object) {
        return parseJsonWithClassLoader(String.class, () -> JSON.toJSONString(object, JSONWriter.Feature.LargeObject));
    }

    public static <T> T parseObject(String data, Class<T> classType) {
        return parseJsonWithClassLoader(classType, () -> JSON.parseObject(data, classType));
    }

    public static <T> T parseObject(byte[] data, Class<T> classType) {
        return parseJsonWithClassLoader(classType, () -> JSON.parseObject(data, classType));
    }

    public static JSONArray parseArray(String text) {
        return parseJsonWithClassLoader(JSONArray.class, () -> JSON.parseArray(text));
    }

    public static <T> T parseObject(String text, TypeReference<T> typeReference,
                                    JSONReader.Feature... features) {
        // The loader used is that of the TypeReference's runtime class rather than of the target
        // type.
        return parseJsonWithClassLoader(typeReference.getClass(),() -> JSON.parseObject(text, typeReference, features));
    }

    /**
     * Only when the IDE version name contains the marker is the context class loader set to the
     * one that loaded classType, and the finally block restores it even when parsing throws;
     * otherwise the runnable runs directly.
     */
    private static <T> T parseJsonWithClassLoader(Class<?> classType, ObjectRunnable<T> runnable) {
        String ideName = ApplicationInfo.getInstance().getVersionName();
        if (TextUtils.isEmpty(ideName) || !ideName.contains(DEVECO_STUDIO)) {
            return runnable.run();
        }
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(classType.getClassLoader());
            return runnable.run();
        }finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }
    }



    public static byte[] encode(Object request, SimplePropertyPreFilter filter) {
        String json = "";
        if (filter == null) {
            json = toJSONString(request);
        } else {
            json = toJSONString(request, filter);
        }
        // Example: a body of {"id":1} is 8 bytes, so the frame is "Content-Length:
        // 8\r\n\r\n{"id":1}".
        String header = String.format(HEADER, json.getBytes(StandardCharsets.UTF_8).length);
        String data = header + json;
        return data.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Returns the text between "Document [" and "] is not opened yet.", or an empty string when
     * absent; the greedy group runs to the last such suffix.
     */
    public static String decodeUri(String message) {
        String uri = "";
        try {
            Pattern pattern = Pattern.compile("(Document \\[([\\s\\S]+)\\] is not opened yet.)", Pattern.DOTALL);
            Matcher matcher = pattern.matcher(message);
            if (matcher.find()) {
                uri = matcher.group(2);
            }
        } catch (Exception ex) {
            LogManager.warn(JsonRpcUtils.class, ex.toString());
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
            // Headers may end in LF or CRLF. Each header's body slice runs to the end of the
            // message and so also holds later frames; the bytes past length become leftMsg, and
            // the last complete frame leaves the tail after it.
            Pattern pattern = Pattern.compile("(Content-Length: (\\d+)\r?\n\r?\n)", Pattern.DOTALL);
            Matcher matcher = pattern.matcher(message);
            while (matcher.find()) {
                int length = Integer.parseInt(matcher.group(2));
                int headerEndIndex = matcher.end(1);
                byte[] data = message.substring(headerEndIndex).getBytes(StandardCharsets.UTF_8);
                byte[] newData;
                // If fewer bytes than length remain, copyOfRange throws, the outer catch ends the
                // loop, and leftMsg keeps the previous frame's tail (or the whole message), so the
                // incomplete frame stays in it with its header.
                if (data.length != length) {
                    leftMsg = new String(Arrays.copyOfRange(data, length, data.length), StandardCharsets.UTF_8);
                    newData = Arrays.copyOfRange(data, 0, length);
                } else {
                    newData = data;
                    leftMsg = "";
                }
                // A frame that fails to parse is logged and dropped, but leftMsg still advances
                // past it.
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
        // All parsed responses go to the LSP manager, even when the list is empty.
        LspManager.getLsp().handleResponses(newResponses);
        return cutCopilotMessage;
    }

    public static Long getUniqueId() {
        return onlyId.getAndIncrement();
    }

    public static String unescapeJson(String escapedJson) {
        if (TextUtils.isEmpty(escapedJson)) {
            // Null or empty input returns null rather than an empty string.
            return null;
        }

        // 替换HTML实体
        return escapedJson
                .replace("&quot;", "\"")
                .replace("&amp;", "&")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&apos;", "'");
    }
}
