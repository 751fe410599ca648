/*
 * String identifiers of commands in the codingcopilot namespace: accepting an inline completion in
 * full, by line or by word, starting inline chat, adding to chat, and starting or cancelling
 * commit-message generation. Callers must match these values exactly.
 */
package com.tencent.code.intel.apibridge.constant;

public class InternalCommandConst {
    public static final String VS_COMMAND_ACCEPT_ALL = "codingcopilot.completions.accept.all";
    public static final String VS_COMMAND_ACCEPT_LINE = "codingcopilot.completions.accept.line";
    public static final String VS_COMMAND_ACCEPT_WORD = "codingcopilot.completions.accept.word";

    /**
     * 打开 chat 框
     */
    public static final String VS_COMMAND_INLINE_CHAT_START = "codingcopilot.inlineChat.start";

    /**
     * 添加到 chat 回话框
     */
    public static final String VS_COMMAND_ADD_TO_CHAT = "codingcopilot.addToChat";

    /**
     * 生成commit消息
     */
    public static final String VS_COMMAND_COMMIT_MESSAGE_GENERATE = "codingcopilot.commit.message.generate";
    /**
     * 取消生成commit消息
     */
    public static final String VS_COMMAND_COMMIT_MESSAGE_CANCEL = "codingcopilot.commit.message.cancel";
}
