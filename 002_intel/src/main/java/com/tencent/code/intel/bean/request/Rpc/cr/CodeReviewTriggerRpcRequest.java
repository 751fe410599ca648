/*
 * Reports that a code review was started, with the event, the language and size of the first file.
 */
package com.tencent.code.intel.bean.request.Rpc.cr;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.util.JsonRpcUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@Data
public class CodeReviewTriggerRpcRequest extends BaseRequest {
    private Params params;

    /**
     * Holds the method name given by the caller, which getMethod returns instead of a constant, so
     * one class serves whichever code-review method the caller picks.
     */
    private String lspMethod;

    public CodeReviewTriggerRpcRequest(Project project, String lspMethod) {
        super(null, project);
        this.lspMethod = lspMethod;
    }

    /**
     * Params come filled by the caller; the factory only adds the method name and a fresh id.
     */
    public static CodeReviewTriggerRpcRequest getTriggerRpcRequest(Params params, Project project, String lspMethod) {
        CodeReviewTriggerRpcRequest request = new CodeReviewTriggerRpcRequest(project, lspMethod);
        request.setParams(params);
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        return lspMethod;
    }

    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    @Data
    public static class Params extends BaseReviewCommitReportParams {
        /**
         * A primitive, so it is 0 unless the caller sets it; the other report fields come from
         * BaseReviewCommitReportParams.
         */
        private long fileSize;
    }
}
