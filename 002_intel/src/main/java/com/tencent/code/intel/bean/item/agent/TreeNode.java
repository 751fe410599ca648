/*
 * Node of an agent's tree: its id, the id of its parent, type, name and labels.
 */
package com.tencent.code.intel.bean.item.agent;

import java.util.List;

import lombok.Data;

@Data
public class TreeNode {
    private String id;
    private String pId;
    private String type;
    private String name;
    private List<String> labels;
}
