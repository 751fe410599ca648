// Stand-in for the host API (com.intellij.codeInsight.daemon.impl.HighlightInfo): only what the plug-in uses.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;

public class HighlightInfo {
    public final int startOffset;
    public final int endOffset;
    private final HighlightSeverity severity;
    private final String description;
    private final String toolTip;
    private final String inspectionToolId;
    private final String text;

    public HighlightInfo(int startOffset, int endOffset, HighlightSeverity severity, String description, String toolTip,
                         String inspectionToolId, String text) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.severity = severity;
        this.description = description;
        this.toolTip = toolTip;
        this.inspectionToolId = inspectionToolId;
        this.text = text;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public HighlightSeverity getSeverity() {
        return severity;
    }

    public String getDescription() {
        return description;
    }

    public String getToolTip() {
        return toolTip;
    }

    public String getInspectionToolId() {
        return inspectionToolId;
    }

    /** The text the highlight covers. */
    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "HighlightInfo(" + startOffset + "," + endOffset + ") " + severity + ": " + description;
    }
}
