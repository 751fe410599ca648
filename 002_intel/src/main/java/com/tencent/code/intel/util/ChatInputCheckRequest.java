/*
 * Bundles the request body for the chat input check: a list of active selections, the user's typed
 * input and a request-source string. The caller sends the map from toMap, not the bean itself, so
 * the keys written there decide the top-level JSON field names. Equality and hashing follow the
 * same field-by-field pattern as the selection class, and both include the selection list.
 */
package com.tencent.code.intel.util;

import com.alibaba.fastjson.annotation.JSONField;
import com.tencent.code.intel.bean.BaseBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ChatInputCheckRequest extends BaseBean {

    @JSONField(name = "active_selections")
    private List<ChatInputCheckRequesActiveSelection> activeSelections;
    @JSONField(name = "user_input")
    private String userInput;
    @JSONField(name = "request_source")
    private String requestSource;

    /**
     * The list is stored by reference, so later changes the caller makes to it show up in this
     * request.
     */
    public ChatInputCheckRequest(List<ChatInputCheckRequesActiveSelection> activeSelections, String userInput,
                                 String requestSource) {
        this.activeSelections = activeSelections;
        this.userInput = userInput;
        this.requestSource = requestSource;
    }

    /**
     * The keys duplicate the JSONField names, so a renamed key must be changed in both places. The
     * selection list goes in as-is, which means its elements are serialized through their own
     * annotations. HashMap gives no fixed key order in the output.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("active_selections", activeSelections);
        map.put("user_input", userInput);
        map.put("request_source", requestSource);
        return map;
    }

    public List<ChatInputCheckRequesActiveSelection> getActiveSelections() {
        return activeSelections;
    }

    public String getUserInput() {
        return userInput;
    }

    public String getRequestSource() {
        return requestSource;
    }

    public void setActiveSelections(List<ChatInputCheckRequesActiveSelection> activeSelections) {
        this.activeSelections = activeSelections;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }

    public void setRequestSource(String requestSource) {
        this.requestSource = requestSource;
    }

    @Override
    public String toString() {
        return "ChatInputCheckRequest(activeSelections=" + getActiveSelections() + ", userInput=" + getUserInput()
                + ", requestSource=" + getRequestSource() + ")";
    }

    /**
     * Two requests are equal when the BaseBean part matches, the selection lists match under the
     * list's own equals, and both strings match, with null equal only to null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ChatInputCheckRequest)) {
            return false;
        }
        ChatInputCheckRequest other = (ChatInputCheckRequest) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        Object thisActiveSelections = getActiveSelections();
        Object otherActiveSelections = other.getActiveSelections();
        if (thisActiveSelections == null ? otherActiveSelections != null
                : !thisActiveSelections.equals(otherActiveSelections)) {
            return false;
        }
        Object thisUserInput = getUserInput();
        Object otherUserInput = other.getUserInput();
        if (thisUserInput == null ? otherUserInput != null : !thisUserInput.equals(otherUserInput)) {
            return false;
        }
        Object thisRequestSource = getRequestSource();
        Object otherRequestSource = other.getRequestSource();
        if (thisRequestSource == null ? otherRequestSource != null : !thisRequestSource.equals(otherRequestSource)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof ChatInputCheckRequest;
    }

    /**
     * Hashes the fields in the same order as equals. It starts from super.hashCode(), then for
     * each field multiplies by 59 and adds the field's hash, or 43 when the field is null.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        Object activeSelectionsValue = getActiveSelections();
        result = result * PRIME + (activeSelectionsValue == null ? 43 : activeSelectionsValue.hashCode());
        Object userInputValue = getUserInput();
        result = result * PRIME + (userInputValue == null ? 43 : userInputValue.hashCode());
        Object requestSourceValue = getRequestSource();
        result = result * PRIME + (requestSourceValue == null ? 43 : requestSourceValue.hashCode());
        return result;
    }

}
