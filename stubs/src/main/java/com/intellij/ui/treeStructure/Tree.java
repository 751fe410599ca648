// Stand-in for the host API (com.intellij.ui.treeStructure.Tree): only what the plug-in uses.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class Tree extends JTree {
    public Tree(TreeModel model) {
        super(model);
    }
}
