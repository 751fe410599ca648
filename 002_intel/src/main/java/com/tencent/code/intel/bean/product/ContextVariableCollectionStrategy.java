/*
 * Describes a collection strategy: a type plus named variables, each with free-form resolver
 * options.
 */
package com.tencent.code.intel.bean.product;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class ContextVariableCollectionStrategy {
    /**
     * 生成策略
     */
    private String type;
    /**
     * This nested ContextVariable is separate from the generic context-variable base class.
     */
    private List<ContextVariable> contextVariables;

    @Data
    public static class ContextVariable {
        private String name;
        private Map<String, Object> resolverOptions;
    }
}
