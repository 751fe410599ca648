/*
 * Outcome of a plugin update: whether it worked, a message, a code and the version it concerns.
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
public class UpdateBean extends BaseBean {
    private boolean success;
    private String message;
    private int code;
    private Object data;
}
