// Stand-in for the host API (com.intellij.codeInsight.highlighting.TooltipLinkHandler): only what the plug-in uses.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;

/** Handles a click on a link of a highlight's tooltip whose href starts with the handler's registered prefix. */
public abstract class TooltipLinkHandler {
    public boolean handleLink(String refSuffix, Editor editor) {
        return false;
    }
}
