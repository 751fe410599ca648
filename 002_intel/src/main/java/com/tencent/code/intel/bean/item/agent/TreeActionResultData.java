/*
 * Records one action on a tree node as four strings, set through Lombok's all-arguments
 * constructor.
 */
package com.tencent.code.intel.bean.item.agent;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TreeActionResultData {
    private String treeId;
    private String nodeType;
    private String nodeAction;
    private String nodeId;
}
