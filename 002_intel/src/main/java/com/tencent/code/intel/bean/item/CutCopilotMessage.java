/*
 * Holds the result of cutting a list of chat messages into three parts: a list of untyped cut
 * messages, a list of new BaseResponse messages and a leftover string. The class only stores these
 * values; it does no cutting or checking itself. Any field may be null, and equals, hashCode and
 * toString all handle null.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.response.BaseResponse;

import java.util.List;

/**
 * copilot截断消息BEAN
 */
public class CutCopilotMessage extends BaseBean {

    /**
     * 截断的消息
     */
    private List<Object> messages;

    /**
     * 新的消息
     */
    private List<BaseResponse> newMessages;

    /**
     * 剩余的消息
     */
    private String leftMsg;

    public List<Object> getMessages() {
        return messages;
    }

    public List<BaseResponse> getNewMessages() {
        return newMessages;
    }

    public String getLeftMsg() {
        return leftMsg;
    }

    public void setMessages(List<Object> messages) {
        this.messages = messages;
    }

    public void setNewMessages(List<BaseResponse> newMessages) {
        this.newMessages = newMessages;
    }

    public void setLeftMsg(String leftMsg) {
        this.leftMsg = leftMsg;
    }

    public String toString() {
        return "CutCopilotMessage(messages=" + this.getMessages() + ", newMessages=" + this.getNewMessages() + ", leftMsg=" + this.getLeftMsg() + ")";
    }

    public CutCopilotMessage() {
    }

    /**
     * Stores the given list references directly, so later changes to those lists show through the
     * getters and change equality and hash results.
     */
    public CutCopilotMessage(List<Object> messages, List<BaseResponse> newMessages, String leftMsg) {
        this.messages = messages;
        this.newMessages = newMessages;
        this.leftMsg = leftMsg;
    }

    /**
     * Compares the three fields null-safely in declaration order. It asks the other object's
     * canEqual first, so a subclass that narrows canEqual refuses equality from both sides.
     * BaseBean state is not consulted.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CutCopilotMessage)) return false;
        final CutCopilotMessage other = (CutCopilotMessage) o;
        if (!other.canEqual(this)) return false;
        final Object this$messages = this.getMessages();
        final Object other$messages = other.getMessages();
        if (this$messages == null ? other$messages != null : !this$messages.equals(other$messages)) return false;
        final Object this$newMessages = this.getNewMessages();
        final Object other$newMessages = other.getNewMessages();
        if (this$newMessages == null ? other$newMessages != null : !this$newMessages.equals(other$newMessages))
            return false;
        final Object this$leftMsg = this.getLeftMsg();
        final Object other$leftMsg = other.getLeftMsg();
        if (this$leftMsg == null ? other$leftMsg != null : !this$leftMsg.equals(other$leftMsg)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CutCopilotMessage;
    }

    /**
     * Starts at 1 and, for each field, multiplies by 59 and adds that field's hash, or 43 for
     * null. With all three fields null: 1*59+43=102, 102*59+43=6061, 6061*59+43=357642. It uses
     * the same fields as equals, so equal objects hash alike.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $messages = this.getMessages();
        result = result * PRIME + ($messages == null ? 43 : $messages.hashCode());
        final Object $newMessages = this.getNewMessages();
        result = result * PRIME + ($newMessages == null ? 43 : $newMessages.hashCode());
        final Object $leftMsg = this.getLeftMsg();
        result = result * PRIME + ($leftMsg == null ? 43 : $leftMsg.hashCode());
        return result;
    }
}
