// Stand-in for the host API (com.intellij.openapi.diff.impl.patch.FilePatch): only what the plug-in uses.
package com.intellij.openapi.diff.impl.patch;

/** The change of one file: its path before and after (null when it did not exist) and its text before and after. */
public class FilePatch {
    private final String beforeName;
    private final String afterName;
    private final String beforeText;
    private final String afterText;

    public FilePatch(String beforeName, String afterName, String beforeText, String afterText) {
        this.beforeName = beforeName;
        this.afterName = afterName;
        this.beforeText = beforeText;
        this.afterText = afterText;
    }

    public String getBeforeName() {
        return beforeName;
    }

    public String getAfterName() {
        return afterName;
    }

    public String getBeforeText() {
        return beforeText;
    }

    public String getAfterText() {
        return afterText;
    }
}
