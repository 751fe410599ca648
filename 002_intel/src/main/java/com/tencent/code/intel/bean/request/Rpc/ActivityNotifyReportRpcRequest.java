/*
 * Reports what the user did with an activity banner (click or close).
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Builds the report of a banner action; the only constructor takes the Params and sets the id
 * itself, so every instance is a request that waits for a reply.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class ActivityNotifyReportRpcRequest extends BaseRequest {
    private Params params;

    public ActivityNotifyReportRpcRequest(Project project, Params params) {
        super(null, project);
        this.params = params;
        // Set in the constructor rather than in a factory, so no way of building this class leaves
        // the id out.
        setId(JsonRpcUtils.getUniqueId());
    }

    @Override
    public String getMethod() {
        return LspMethods.GFActivityNotifyReport.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        /**
         * Both fields are plain strings; nothing here checks that the activity exists or that the
         * action is a known one.
         */
        private String activityId;
        private String action;
    }
}
