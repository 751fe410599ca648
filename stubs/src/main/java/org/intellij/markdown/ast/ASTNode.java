// Stand-in for the host API (org.intellij.markdown.ast.ASTNode): only what the plug-in uses.
package org.intellij.markdown.ast;

public interface ASTNode {
}
