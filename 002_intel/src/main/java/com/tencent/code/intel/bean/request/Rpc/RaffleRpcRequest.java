/*
 * Asks the language server whether an activity gives the user a prize.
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

@EqualsAndHashCode(callSuper = true)
@Data
public class RaffleRpcRequest extends BaseRequest {
    private Params params;

    public RaffleRpcRequest(Project project) {
        super(null, project);
    }

    /**
     * Argument order differs from most factories here: activity and message id come first, the
     * project last.
     */
    public static RaffleRpcRequest getRaffleRpcRequest(String activity, String messageId, Project project) {
        RaffleRpcRequest request = new RaffleRpcRequest(project);
        // Params(activity, messageId) follows the field order of Params, so swapping those two
        // fields would swap the values sent.
        request.setParams(new Params(activity, messageId));
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        // Sent under the GFRaffle constant of LspMethods.
        return LspMethods.GFRaffle.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        private String activity;
        private String messageId;
    }
}
