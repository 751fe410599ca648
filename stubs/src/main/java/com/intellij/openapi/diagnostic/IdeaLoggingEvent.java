// Stand-in for the host API (com.intellij.openapi.diagnostic.IdeaLoggingEvent): only what the plug-in uses.
package com.intellij.openapi.diagnostic;

/** One error of the IDE log, handed to a report submitter. */
public class IdeaLoggingEvent {
    private final String message;
    private final Object data;

    public IdeaLoggingEvent(String message, Object data) {
        this.message = message;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return message;
    }
}
