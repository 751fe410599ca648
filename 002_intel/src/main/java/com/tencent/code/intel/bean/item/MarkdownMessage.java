/*
 * Represents one chat exchange: a prompt and its response, the matching user and assistant
 * ChatMessage objects, display flags, a chat command, a creation time and code references. Each
 * constructor call assigns fresh random messageId and responseId values. setResponse keeps the
 * response text and the assistant message content in step. handleReferenceUrl turns reference
 * beans into HTML links, with the text escaped, and stores them in referenceUrl.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.request.Rpc.ChatRpcRequest;
import com.tencent.code.intel.common.ChatRole;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.util.UUIDUtils;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lombok generates equals and hashCode over all instance fields plus BaseBean's, and a getter for
 * every field. Setters exist only where marked, which is why response has a hand-written setter.
 */
@EqualsAndHashCode(callSuper = true)
@Getter
public class MarkdownMessage extends BaseBean {

    /**
     * 消息ID
     */
    private final String messageId;

    /**
     * 请求内容
     */
    private final String prompt;

    /**
     * 返回内容
     */
    private String response = "";

    /**
     * 返回ID
     */
    @Setter
    private String responseId = "";

    /**
     * 消息体
     */
    @Setter
    private ChatMessage userMessage;

    @Setter
    private ChatMessage assistantMessage;

    @Setter
    private ChatRpcRequest.Params requestParam;

    /**
     * 是否折叠
     */
    @Setter
    private boolean isFold;

    @Setter
    private boolean isIgnore;

    @Setter
    private boolean onlyOne;

    @Setter
    private Constant.CHAT_CMD chatCmd = Constant.CHAT_CMD.NONE;

    @Setter
    private String createTime;

    @Setter
    private String referenceUrl;

    @Setter
    private String chatSource;

    @Setter
    private String codeActionType;

    @Setter
    private List<CodeReferencesBean> references = new ArrayList<>();

    /**
     * Chains to the one-argument constructor first, which sets the ids and builds both ChatMessage
     * objects. The fold flag, response and command are then assigned here.
     */
    public MarkdownMessage(String prompt, String response, boolean isFold, Constant.CHAT_CMD chatCmd) {
        this(prompt);
        this.isFold = isFold;
        this.response = response;
        this.assistantMessage.setContent(response);
        this.chatCmd = chatCmd;

        // 获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        // Built locally on each call because SimpleDateFormat keeps mutable state. The pattern
        // gives month-day and hour:minute in the JVM default time zone, with no year.
        Date now = new Date();
        this.createTime = sdf.format(now);
    }

    /**
     * messageId and responseId come from two separate UUID calls. The assistant message is built
     * from response, which at this point still holds its empty-string initializer.
     */
    public MarkdownMessage(String prompt) {
        this.messageId = UUIDUtils.getUUIDWithoutDash();
        this.responseId = UUIDUtils.getUUIDWithoutDash();
        this.prompt = prompt;
        this.userMessage = new ChatMessage(ChatRole.USER.toString(), prompt);
        this.assistantMessage = new ChatMessage(ChatRole.ASSISTANT.toString(), response);
    }

    /**
     * Updates both the field and the assistant message content. If setAssistantMessage(null) was
     * called earlier, the second step throws NullPointerException.
     */
    public void setResponse(String response) {
        this.response = response;
        this.assistantMessage.setContent(response);
    }

    /**
     * Writes one anchor per entry and skips entries whose text or link is null. A separator
     * follows every index but the last. Two entries with links x and y and texts A and B give <a
     * href="x">A</a><br>\n<a href="y">B</a>. An empty list stores an empty string, and a null list
     * throws.
     */
    public void handleReferenceUrl(List<ReferenceBean> referenceUrlList) {
        StringBuilder handleUrl = new StringBuilder();

        for (int i = 0; i < referenceUrlList.size(); i++) {
            ReferenceBean referenceBean = referenceUrlList.get(i);
            if (referenceBean.getText() == null || referenceBean.getLink() == null) {
                continue;
            }
            // Escapes both the link and the text, so a quote cannot close the href attribute and
            // markup in the text shows as literal characters.
            handleUrl.append("<a href=\"")
                    .append(escapeHtml(referenceBean.getLink()))
                    .append("\">")
                    .append(escapeHtml(referenceBean.getText()))
                    .append("</a>");
            if (i != referenceUrlList.size() - 1) {
                handleUrl.append("<br>\n");
            }
        }

        this.referenceUrl = handleUrl.toString();
    }

    /**
     * Escapes in a single pass, so the & inside an added entity is never escaped again. For
     * example, a<b becomes a&lt;b, and an empty string stays empty.
     */
    private static String escapeHtml(String value) {
        StringBuilder escaped = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Lists only the ids, texts, both messages, the request params and the fold flag. The command,
     * time, references and other flags are left out.
     */
    public String toString() {
        return "MarkdownMessage{" +
                "messageId='" + messageId + '\'' +
                ", prompt='" + prompt + '\'' +
                ", response='" + response + '\'' +
                ", responseId='" + responseId + '\'' +
                ", userMessage=" + userMessage +
                ", assistantMessage=" + assistantMessage +
                ", requestParam=" + requestParam +
                ", isFold=" + isFold +
                '}';
    }
}
