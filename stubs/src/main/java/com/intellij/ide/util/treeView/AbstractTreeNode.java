// Stand-in for the host API (com.intellij.ide.util.treeView.AbstractTreeNode): only what the plug-in uses.
package com.intellij.ide.util.treeView;

import java.util.Collection;

/** A node of a project tree, over a value. */
public abstract class AbstractTreeNode<T> {
    public abstract Collection<? extends AbstractTreeNode<?>> getChildren();

    public abstract String getName();
}
