/*
 * Holds a tree's id, root parent id, nodes and per-node-type actions; Lombok @Data generates
 * accessors.
 */
package com.tencent.code.intel.bean.item.agent;

import java.util.List;

import lombok.Data;

@Data
public class TreeActionData {
    private String treeId;
    private String rootPId;
    private List<TreeNode> nodes;
    private List<TreeNodeAction> nodeActions;
}
