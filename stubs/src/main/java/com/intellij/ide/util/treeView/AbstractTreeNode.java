// Stand-in for the host API (com.intellij.ide.util.treeView.AbstractTreeNode): only what the plug-in uses.
package com.intellij.ide.util.treeView;

public class AbstractTreeNode {
}
