// Stand-in for the host API (com.intellij.ui.content.ContentManagerEvent): only what the plug-in uses.
package com.intellij.ui.content;

import java.util.EventObject;

/**
 * Carries no index of the content, unlike the host event, which reports one.
 */
public class ContentManagerEvent extends EventObject {
    public enum ContentOperation {
        add, remove
    }

    private final Content content;
    private final ContentOperation operation;

    ContentManagerEvent(Object source, Content content, ContentOperation operation) {
        super(source);
        this.content = content;
        this.operation = operation;
    }

    public Content getContent() {
        return content;
    }

    public ContentOperation getOperation() {
        return operation;
    }
}
