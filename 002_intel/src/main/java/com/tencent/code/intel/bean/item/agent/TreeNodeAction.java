/*
 * Pairs a node type and node action with command and prompt strings; Lombok @Data generates
 * accessors.
 */
package com.tencent.code.intel.bean.item.agent;

import lombok.Data;

@Data
public class TreeNodeAction {
    private String nodeType;
    private String nodeAction;
    private String command;
    private String prompt;
    private String promptByNodeProperty;
}
