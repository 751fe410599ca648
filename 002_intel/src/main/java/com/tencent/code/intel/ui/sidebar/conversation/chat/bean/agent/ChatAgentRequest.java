/*
 * Holds every setting for one agent chat request as a mutable bean: the prompt, model, agent,
 * slash command, message history, streaming flag, stop list, callback consumer and identifiers.
 * Lombok's @Data generates accessors, equals, hashCode and toString. @AllArgsConstructor adds a
 * constructor that takes every field in declaration order. The three hand-written constructors
 * each fill a subset of fields and always start messagesV3 as an empty list; fields they skip keep
 * null or false until a setter fills them.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.ChatMessageV3;
import com.tencent.code.intel.bean.item.ChatRequestExtras;
import com.tencent.code.intel.bean.item.ReviewCommitRequestExtras;
import com.tencent.code.intel.bean.item.contextvariable.ContextVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * For boolean fields whose names start with "is", Lombok drops the prefix, so callers use
 * isResend() and setResend(), isInChat() and setInChat(), and isFollowup() and setFollowup().
 */
@Data
@AllArgsConstructor
public class ChatAgentRequest {
    private String prompt;
    private String model;
    private String agent;
    private ChatAgentSlashCommand slashCommand;
    private ChatMessage systemMessage;
    private List<ChatMessage> messages;
    private boolean streaming;
    private List<String> stop;
    private Consumer consumer;
    private String chatSource;
    private boolean isResend;//是否是重发或者重试

    private String messageId;

    /**
     * No hand-written constructor except the follow-up one fills this, where it comes from the
     * preChatMessageId argument.
     */
    private String chatMessageId;

    private String conversationId;

    private String codeActionType;

    private boolean isInChat;

    private boolean isFollowup;

    /**
     * Every hand-written constructor leaves this null; only the all-args constructor or setExtra
     * fills it.
     */
    private ReviewCommitRequestExtras extra;

    private ChatRequestExtras chatExtra;

    private List<ContextVariable> contextVariables;

    /**
     * The hand-written constructors never leave this null, but the all-args constructor stores
     * whatever list it is given, null included.
     */
    private List<ChatMessageV3> messagesV3;
    /**
     * Every hand-written constructor leaves this false, as it does error.
     */
    private boolean switchDefaultModel;

    private Consumer.Error error;



    /**
     * The fully qualified Consumer parameter names the same imported class. This is the only
     * hand-written constructor that takes contextVariables.
     */
    public ChatAgentRequest(String prompt, String model, String agent, ChatAgentSlashCommand slashCommand, ChatMessage systemMessage, List<ChatMessage> messages, boolean streaming, List<String> stop, com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer consumer, String chatSource, boolean isResend, String messageId, String conversationId, String codeActionType, boolean isInChat, ChatRequestExtras chatExtra, List<ContextVariable> contextVariables) {
        this.prompt = prompt;
        this.model = model;
        this.agent = agent;
        this.slashCommand = slashCommand;
        this.systemMessage = systemMessage;
        this.messages = messages;
        this.streaming = streaming;
        this.stop = stop;
        this.consumer = consumer;
        this.chatSource = chatSource;
        this.isResend = isResend;
        this.messageId = messageId;
        this.conversationId = conversationId;
        this.codeActionType = codeActionType;
        this.isInChat = isInChat;
        this.chatExtra = chatExtra;
        this.contextVariables = contextVariables;
        this.messagesV3 = new ArrayList<>();
    }

    /**
     * Takes the same arguments as the constructor above except contextVariables.
     */
    public ChatAgentRequest(String prompt, String model, String agent, ChatAgentSlashCommand slashCommand, ChatMessage systemMessage, List<ChatMessage> messages, boolean streaming, List<String> stop, Consumer consumer, String chatSource, boolean isResend, String messageId, String conversationId, String codeActionType, boolean isInChat, ChatRequestExtras chatExtra) {
        this.prompt = prompt;
        this.model = model;
        this.agent = agent;
        this.slashCommand = slashCommand;
        this.systemMessage = systemMessage;
        this.messages = messages;
        this.streaming = streaming;
        this.stop = stop;
        this.consumer = consumer;
        this.chatSource = chatSource;
        this.isResend = isResend;
        this.messageId = messageId;
        this.conversationId = conversationId;
        this.codeActionType = codeActionType;
        this.isInChat = isInChat;
        this.chatExtra = chatExtra;
        this.contextVariables = contextVariables;
        this.messagesV3 = new ArrayList<>();
    }

    /**
     * Adds the isFollowup flag and the previous chat message id, but takes no contextVariables, so
     * that list stays null.
     */
    public ChatAgentRequest(String prompt, String model, String agent, ChatAgentSlashCommand slashCommand, ChatMessage systemMessage, List<ChatMessage> messages, boolean streaming, List<String> stop, Consumer consumer, String chatSource, boolean isResend, String messageId, String conversationId, String codeActionType, boolean isInChat, boolean isFollowup, ChatRequestExtras chatExtra, String preChatMessageId) {
        this.prompt = prompt;
        this.model = model;
        this.agent = agent;
        this.slashCommand = slashCommand;
        this.systemMessage = systemMessage;
        this.messages = messages;
        this.streaming = streaming;
        this.stop = stop;
        this.consumer = consumer;
        this.chatSource = chatSource;
        this.isResend = isResend;
        this.messageId = messageId;
        this.conversationId = conversationId;
        this.codeActionType = codeActionType;
        this.isInChat = isInChat;
        this.isFollowup = isFollowup;
        this.chatExtra = chatExtra;
        // The argument is stored under a different name, so getChatMessageId() returns the id
        // passed here as preChatMessageId.
        this.chatMessageId = preChatMessageId;
        this.messagesV3 = new ArrayList<>();
    }
}
