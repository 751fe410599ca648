/*
 * Agent action that shows a tree of nodes the user picks from.
 */
package com.tencent.code.intel.bean.item.agent;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class TreeAction extends AgentAction<TreeActionData> {
}
