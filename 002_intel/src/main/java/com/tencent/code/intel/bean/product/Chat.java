/*
 * Chat part of the product configuration: agents, context variables and prompts added to every
 * chat.
 */
package com.tencent.code.intel.bean.product;

import java.util.List;

import lombok.Data;

@Data
public class Chat {
    private List<Agent> agents;
    private List<Variable> variables;
    private List<message> globalPrompts;

    @Data
    public static class message {
        private String role;
        private String content;
    }
}
