/*
 * One choice of a chat answer from the language server, also the value of each streamed piece.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.item.agent.AgentAction;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Data
public class ChatMessageLsp extends BaseBean {
    private String content;
    private String message;
    private String taskId;
    private String enterpriseId;
    private boolean finish;
    private List<ReferenceBean> references;
    private AgentAction<?> agentAction;
}
