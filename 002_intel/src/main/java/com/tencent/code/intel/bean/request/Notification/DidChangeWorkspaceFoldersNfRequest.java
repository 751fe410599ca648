/*
 * Tells the language server which workspace folders were added and removed.
 */
package com.tencent.code.intel.bean.request.Notification;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.WorkspaceFoldersChangeEvent;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Builds the workspace-folders notification: the caller wraps a WorkspaceFoldersChangeEvent in
 * Params, and getMethod names the protocol's didChangeWorkspaceFolders method.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class DidChangeWorkspaceFoldersNfRequest extends BaseRequest {
    private Params params;

    public DidChangeWorkspaceFoldersNfRequest(Project project, Params params) {
        super(null, project);
        this.params = params;
    }

    @Override
    public String getMethod() {
        return LspMethods.WorkspaceDidChangeWorkspaceFolders.toString();
    }

    /**
     * Kept as its own class so that the event is written under the key event, in the shape the
     * protocol's params expect, instead of being the params object itself.
     */
    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        private WorkspaceFoldersChangeEvent event;
    }
}
