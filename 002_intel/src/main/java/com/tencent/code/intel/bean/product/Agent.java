/*
 * Chat agent of the product configuration: its name, flags and slash commands.
 */
package com.tencent.code.intel.bean.product;

import com.alibaba.fastjson2.annotation.JSONField;

import java.util.List;

import lombok.Data;

@Data
public class Agent {
    private String name;
    @JSONField(name = "isDefault")
    private boolean isDefault;
    private boolean virtual;
    private Boolean disabled;
    private List<SlashCommand> slashCommands;
}
