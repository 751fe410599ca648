/*
 * JSON-RPC request sent to the language server. Subclasses name their method in getMethod and
 * carry their params; id pairs the reply with the request, token pairs Progress notifications with
 * it. begin, timeout and autoFinishDispose are client bookkeeping that LspService filters out
 * before the request is written.
 */
package com.tencent.code.intel.bean.request;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.BaseEditorBean;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Data
public abstract class BaseRequest extends BaseEditorBean {
    private String jsonrpc = "2.0";
    private Long id;
    /**
     * 流式结果的 token
     */
    private String token;
    /**
     * 超时时间（毫秒）
     */
    private int timeout = 60000;
    /**
     * 发送时间
     */
    private long begin;

    public BaseRequest(Editor editor, Project project) {
        super(editor, project);
    }

    public abstract String getMethod();
}
