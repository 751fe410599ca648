/*
 * What a confirmation shows (title) and what confirming sends to the agent (command, prompt).
 */
package com.tencent.code.intel.bean.item.agent;

import lombok.Data;

@Data
public class ConfirmActionData {
    private String title;
    private String command;
    private String prompt;
}
