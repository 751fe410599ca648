/*
 * Immutable holder for one suggested follow-up: a title, a tooltip, the message text and an agent
 * value. All four are set once in the constructor and are read only through getters.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

public class Followup {

    private final String title;
    private final String tooltip;
    private final String message;
    private final String agent;

    /**
     * Nulls are stored as given.
     */
    public Followup(String title, String tooltip, String message, String agent) {
        this.title = title;
        this.tooltip = tooltip;
        this.message = message;
        this.agent = agent;
    }

    public String getTitle() {
        return title;
    }

    public String getTooltip() {
        return tooltip;
    }

    public String getMessage() {
        return message;
    }

    public String getAgent() {
        return agent;
    }
}
