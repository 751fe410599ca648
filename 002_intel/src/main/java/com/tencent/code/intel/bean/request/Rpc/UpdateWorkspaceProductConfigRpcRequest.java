/*
 * Tells the language server that the product configuration file of the project's workspace
 * changed.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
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
public class UpdateWorkspaceProductConfigRpcRequest extends BaseRequest {
    private Params params;

    public UpdateWorkspaceProductConfigRpcRequest(Project project) {
        super(null, project);
    }

    /**
     * Params is created before the project directory is looked up, so the request always carries a
     * params object even when no workspace URI can be found.
     */
    public static UpdateWorkspaceProductConfigRpcRequest getUpdateWorkspaceProductConfigRpcRequest(Project project) {
        UpdateWorkspaceProductConfigRpcRequest request = new UpdateWorkspaceProductConfigRpcRequest(project);
        Params params = new Params();
        // guessProjectDir may return null when IntelliJ finds no base directory for the project;
        // then workspaceUri stays null and the request is still sent.
        VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
        if (projectDir != null) {
            // The directory goes through VirtualFileUriBean to get the URI string that is sent.
            params.setWorkspaceUri(VirtualFileUriBean.from(projectDir).getUri());
        }
        request.setParams(params);
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFWorkspaceProductConfigChange.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        private String workspaceUri;
    }
}
