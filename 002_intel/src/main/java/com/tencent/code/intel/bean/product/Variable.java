/*
 * Context variable the chat offers (a knowledge base, the codebase...): its id, name, description
 * and commands.
 */
package com.tencent.code.intel.bean.product;

import java.util.List;

import lombok.Data;

@Data
public class Variable {
    private String id;
    private String name;
    private String description;
    private boolean disabled;
    private List<String> commands;
}
