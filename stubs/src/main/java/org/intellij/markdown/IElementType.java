// Stand-in for the host API (org.intellij.markdown.IElementType): only what the plug-in uses.
package org.intellij.markdown;

public interface IElementType {
}
