// Stand-in for the host API (com.intellij.ui.treeStructure.Tree): only what the plug-in uses.
package com.intellij.ui.treeStructure;

public class Tree {
}
