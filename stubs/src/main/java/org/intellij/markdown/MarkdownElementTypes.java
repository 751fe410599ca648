// Stand-in for the host API (org.intellij.markdown.MarkdownElementTypes): only what the plug-in uses.
package org.intellij.markdown;

public class MarkdownElementTypes {
}
