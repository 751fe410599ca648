// Stand-in for the host API (org.intellij.markdown.parser.MarkdownParser): only what the plug-in uses.
package org.intellij.markdown.parser;

public class MarkdownParser {
}
