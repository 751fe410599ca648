// Stand-in for the host API (com.intellij.lang.ASTNode): only what the plug-in uses.
package com.intellij.lang;

public interface ASTNode {
}
