// Stand-in for the host API (com.intellij.openapi.editor.RawText): only what the plug-in uses.
package com.intellij.openapi.editor;

/** Text copied with its raw form, handed to paste pre-processors; null when there is none. */
public class RawText {
    public final String rawText;

    public RawText(String rawText) {
        this.rawText = rawText;
    }
}
