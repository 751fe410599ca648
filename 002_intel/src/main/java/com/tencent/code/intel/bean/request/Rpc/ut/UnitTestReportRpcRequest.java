/*
 * Reports a unit-test event with its payload, or uploads the exit code and output of a failed
 * unit-test tool run.
 */
package com.tencent.code.intel.bean.request.Rpc.ut;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@Data
public class UnitTestReportRpcRequest extends BaseRequest {
    private Params params;

    private String lspMethod;

    public UnitTestReportRpcRequest(Project project, String lspMethod) {
        super(null, project);
        this.lspMethod = lspMethod;
    }

    /**
     * Takes the method as an LspMethods constant and stores its string form, so getMethod returns
     * whichever method the caller chose.
     */
    public static UnitTestReportRpcRequest buildRequest(Params params, Project project, LspMethods lspMethod) {
        UnitTestReportRpcRequest request = new UnitTestReportRpcRequest(project, lspMethod.toString());
        request.setParams(params);
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        return lspMethod;
    }

    /**
     * The fields not set by the chosen constructor stay null; the no-argument constructor leaves
     * all four null for setters or a deserializer.
     */
    @NoArgsConstructor
    @Data
    public static class Params {
        private String eventType;
        private Map<String, String> payload;
        private String code;
        private String output;

        /**
         * The event enum is stored through toString, so the server receives that string, not the
         * enum itself.
         */
        public Params(UnitTestReportEvents eventType, Map<String, String> payload) {
            this.eventType = eventType.toString();
            this.payload = payload;
        }

        /**
         * Leaves eventType and payload null, so only the exit code and the output are sent.
         */
        public Params(String code, String output) {
            this.code = code;
            this.output = output;
        }
    }
}
