// Stand-in for the host API (com.intellij.codeInsight.highlighting.TooltipLinkHandler): only what the plug-in uses.
package com.intellij.codeInsight.highlighting;

public class TooltipLinkHandler {
}
