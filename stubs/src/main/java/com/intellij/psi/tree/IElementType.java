// Stand-in for the host API (com.intellij.psi.tree.IElementType): only what the plug-in uses.
package com.intellij.psi.tree;

public class IElementType {
}
