/*
 * Holds the messages of the Swing chat: the current message and the history by message id, in the
 * order they were asked. A manager created with saveHistory reads the history saved before and
 * writes it back on each change; the other keeps it in memory only. Every message is also kept in
 * a second map that clearing the chat leaves alone, so answers stay ratable.
 */
package com.tencent.code.intel.manager;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.JSONWriter;
import com.alibaba.fastjson2.TypeReference;
import com.intellij.openapi.application.PathManager;
import com.tencent.code.intel.bean.item.MarkdownMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChatLocalManager {

    private static final String HISTORY_FILE = "copilot-chat-history.json";

    private final boolean saveHistory;

    private final Map<String, MarkdownMessage> markdownMessageMap = Collections.synchronizedMap(new LinkedHashMap<>());

    private final Map<String, MarkdownMessage> scoreMessageMap = Collections.synchronizedMap(new LinkedHashMap<>());

    private MarkdownMessage currentMarkDownMessage;

    public ChatLocalManager(boolean saveHistory) {
        this.saveHistory = saveHistory;
        if (saveHistory) {
            readMessagesFromLocal();
        }
    }

    public MarkdownMessage getCurrentMarkDownMessage() {
        return currentMarkDownMessage;
    }

    public void setCurrentMarkDownMessage(MarkdownMessage markdownMessage) {
        this.currentMarkDownMessage = markdownMessage;
    }

    /**
     * Stores the message in both maps; an id already present keeps its place in the order.
     */
    public void put(String messageId, MarkdownMessage markdownMessage) {
        markdownMessageMap.put(messageId, markdownMessage);
        scoreMessageMap.put(messageId, markdownMessage);
    }

    /**
     * isScore picks the map of every message seen, which clearing the chat does not empty;
     * otherwise the chat history.
     */
    public Map<String, MarkdownMessage> getMarkdownMessageMap(boolean isScore) {
        return isScore ? scoreMessageMap : markdownMessageMap;
    }

    /**
     * Writes the chat history to the plug-in's folder when this manager saves history.
     */
    public void writeMessagesToLocal() {
        if (!saveHistory) {
            return;
        }
        try {
            Path file = getHistoryFile();
            Files.createDirectories(file.getParent());
            String json;
            synchronized (markdownMessageMap) {
                json = JSON.toJSONString(markdownMessageMap, JSONWriter.Feature.FieldBased);
            }
            Files.write(file, json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogManager.warn(ChatLocalManager.class, "writeMessagesToLocal:" + e);
        }
    }

    private void readMessagesFromLocal() {
        Path file = getHistoryFile();
        if (!Files.exists(file)) {
            return;
        }
        try {
            Map<String, MarkdownMessage> saved = JSON.parseObject(Files.readString(file, StandardCharsets.UTF_8),
                    new TypeReference<LinkedHashMap<String, MarkdownMessage>>() { }, JSONReader.Feature.FieldBased);
            if (saved != null) {
                markdownMessageMap.putAll(saved);
                scoreMessageMap.putAll(saved);
            }
        } catch (Exception e) {
            LogManager.warn(ChatLocalManager.class, "readMessagesFromLocal:" + e);
        }
    }

    private static Path getHistoryFile() {
        return Paths.get(PathManager.getPluginTempPath(), HISTORY_FILE);
    }
}
