/*
 * Draws each row of a tree whose nodes wrap TreeNode user objects, reusing this one panel for
 * every row. A generic icon sits on the left and the node name in the centre. Non-folder nodes
 * also get a row of small grey boxed tags on the right, built from the node's labels.
 */
package com.tencent.code.intel.renderer;

import com.intellij.icons.AllIcons;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.item.agent.TreeNode;
import com.tencent.code.intel.bean.item.agent.TreeNodeType;
import com.tencent.code.intel.util.CollectionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * The same panel instance is returned for every row, so all visible content must be rebuilt on
 * each call.
 */
public class TreeActionCellRenderer extends JPanel implements TreeCellRenderer {

    public TreeActionCellRenderer() {
        setLayout(new BorderLayout());
    }


    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The children are cleared because the previous row's icon, name and tags are still
        // attached to this shared panel.
        setBackground(tree.getBackground());
        removeAll();

        // Values that are not DefaultMutableTreeNode, or whose user object is not a TreeNode,
        // render as an empty panel with the tree's background.
        if (!(value instanceof DefaultMutableTreeNode)) {
            return this;
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        if (!(node.getUserObject() instanceof TreeNode)) {
            return this;
        }
        TreeNode treeNode = (TreeNode) node.getUserObject();

        String nodeName = treeNode.getName();
        List<String> labels = treeNode.getLabels();

        JBLabel nodeLabel = new JBLabel(nodeName);
        nodeLabel.setBorder(JBUI.Borders.empty(0, 5));

        // The type is compared as a string against the enum's toString, so a null type falls
        // through to the non-folder branch.
        if (TreeNodeType.FOLDER.toString().equals(treeNode.getType())) {
            add(new JBLabel(AllIcons.Nodes.Folder), BorderLayout.WEST);
            add(nodeLabel, BorderLayout.CENTER);
        } else {
            add(new JBLabel(AllIcons.FileTypes.Any_type), BorderLayout.WEST);
            add(nodeLabel, BorderLayout.CENTER);

            JPanel labelsPanel = new JPanel();
            labelsPanel.setLayout(new BoxLayout(labelsPanel, BoxLayout.X_AXIS));
            if (CollectionUtils.isNotEmpty(labels)) {
                for (String labelText : labels) {
                    JBLabel caseLabel = new JBLabel(labelText);
                    caseLabel.setForeground(Color.GRAY);
                    // Tags use the name label's font reduced to 10 points.
                    caseLabel.setFont(nodeLabel.getFont().deriveFont(10f));
                    caseLabel.setBorder(BorderFactory.createCompoundBorder(JBUI.Borders.customLine(Color.GRAY, 1, 1, 1, 1), JBUI.Borders.empty(1, 3)));
                    labelsPanel.add(caseLabel);
                    // A 5-pixel gap follows every tag, including the last one, which leaves
                    // trailing space before the right edge.
                    labelsPanel.add(Box.createRigidArea(new Dimension(5, 0)));
                }
            }
            add(labelsPanel, BorderLayout.EAST);
        }

        return this;
    }
}
