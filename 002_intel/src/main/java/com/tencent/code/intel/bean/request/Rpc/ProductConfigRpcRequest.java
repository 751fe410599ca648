/*
 * Builds the product-configuration request for one project. It sends the URI of the guessed
 * project root, a force flag chosen by the caller and an empty CopilotProductConfiguration.
 * Requests come from the static factory, which sets a unique id and a fixed timeout, and getMethod
 * names the GFProductConfig method.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@Data
public class ProductConfigRpcRequest extends BaseRequest {

    private Params params;

    public static ProductConfigRpcRequest getProductConfigRpcRequest(Project project, boolean force) {
        ProductConfigRpcRequest request = new ProductConfigRpcRequest(project);
        request.setId(JsonRpcUtils.getUniqueId());
        VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
        Params params = new Params();
        // When ProjectUtil cannot guess a project directory, workspaceUri stays null and the
        // request is still sent.
        if (projectDir != null) {
            params.setWorkspaceUri(VirtualFileUriBean.from(projectDir).getUri());
        }
        params.setForce(force);
        params.setCopilotProductConfiguration(new CopilotProductConfiguration());
        request.setParams(params);
        // The timeout is fixed at 10000, unlike the initialize request, which takes it from its
        // caller.
        request.setTimeout(10000);
        return request;
    }

    public ProductConfigRpcRequest(Project project) {
        super(null, project);
    }

    @Override
    public String getMethod() {
        return LspMethods.GFProductConfig.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        private String workspaceUri;
        private boolean force;
        private CopilotProductConfiguration copilotProductConfiguration;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class CopilotProductConfiguration extends BaseBean {
    }
}
