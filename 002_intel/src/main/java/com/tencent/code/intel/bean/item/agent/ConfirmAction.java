/*
 * Agent action that asks the user to confirm a command before the agent runs it.
 */
package com.tencent.code.intel.bean.item.agent;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class ConfirmAction extends AgentAction<ConfirmActionData> {
}
