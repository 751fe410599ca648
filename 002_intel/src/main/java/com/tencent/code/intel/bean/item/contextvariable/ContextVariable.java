/*
 * Context sent with a chat request: its type and its value.
 */
package com.tencent.code.intel.bean.item.contextvariable;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Data
public class ContextVariable<T> extends BaseBean {
    private String type;
    private T value;
}
