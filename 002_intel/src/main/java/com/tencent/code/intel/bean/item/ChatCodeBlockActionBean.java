/*
 * What the user did with a code block of a chat answer (copy, insert, new file) and how much code
 * it took.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Data
public class ChatCodeBlockActionBean extends BaseBean {
    private String action;
    private String messageId;
    private String conversationId;
    private int lineCount;
    private int charCount;
    private String agent;
    private String command;
}
