/*
 * A bean that carries a list of TextEditDto edits, with a getter and setter for the private list
 * generated by Lombok.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.editors.model;

import com.tencent.code.intel.bean.BaseBean;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@SuppressWarnings("unused")
@Data
@EqualsAndHashCode(callSuper = true)
public class WorkspaceEditDto extends BaseBean {
    private List<TextEditDto> edits;

}
