// Stand-in for the host API (com.intellij.openapi.diagnostic.Attachment): only what the plug-in uses.
package com.intellij.openapi.diagnostic;

/** A file attached to an error report. */
public class Attachment {
    private final String path;
    private final String content;

    public Attachment(String path, String content) {
        this.path = path;
        this.content = content;
    }

    @Override
    public String toString() {
        return path + ": " + content;
    }
}
