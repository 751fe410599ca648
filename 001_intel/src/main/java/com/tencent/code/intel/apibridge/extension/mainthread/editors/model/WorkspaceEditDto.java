/*
 * Groups a list of TextEditDto file edits into one workspace edit, with Lombok accessors and
 * equality including BaseBean state.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.editors.model;

import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class WorkspaceEditDto extends BaseBean {
    /**
     * 文件修改信息
     */
    private List<TextEditDto> edits;
}
