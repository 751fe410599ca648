/*
 * Carries extra completion options: a flag forcing single-line completion, a map of disabled
 * languages and a span id. Lombok generates accessors, constructors and BaseBean-inclusive
 * equality.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.HashMap;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class CompletionExtOptions extends BaseBean {

    private boolean forceCompletionSingleline;
    /**
     * Values are boxed Boolean, so a language may map to null as well as true or false.
     */
    private HashMap<String, Boolean> disabledLanguages;

    private String spanId;
}
