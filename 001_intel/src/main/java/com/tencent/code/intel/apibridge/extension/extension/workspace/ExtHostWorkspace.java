/*
 * Describes the project's workspace to the extension host as "$initializeWorkspace": a folder list
 * holding at most the project base path, plus a trust flag. The work runs inside a task given to
 * ThreadManager.runUiThreadSave, so the request is sent from that task and not directly by the
 * caller. The trust flag is true only when .idea/trusted.xml exists under the base path.
 */
package com.tencent.code.intel.apibridge.extension.extension.workspace;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;
import com.tencent.code.intel.manager.ThreadManager;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

/**
 * Proxy Extension Workspace related
 */
public class ExtHostWorkspace {
    public static void initializeWorkspace(Project project, RPCProtocol rpcChannel) {
        ThreadManager.getInstance().runUiThreadSave(() -> {
            String workspace = getWorkspacePath(project);
            rpcChannel.sendReq(ExtHostWorkspace.class.getSimpleName(), "$initializeWorkspace",
                    List.of(new WorkspaceFolderData(workspace == null ? List.<WorkspaceFolder>of() : List.of(new WorkspaceFolder(Path.of(workspace).toUri().toString().replaceAll("/$", ""), project.getName(), 0))),
                            checkProjectTrusted(project)), result -> {
                    });
        });
    }

    /**
     * Every failure path returns false: a null or disposed project, no base path, or any
     * exception. The boxed result is therefore never null and defaults to untrusted.
     */
    private static Boolean checkProjectTrusted(Project project) {
        try {
            if (project == null || project.isDisposed()) {
                return false;
            }
            // Check the trusted status of the IntelliJ IDEA project
            String basePath  = getWorkspacePath(project);
            if (basePath  == null) {
                return false;
            }
            // The path is joined with "/", so a base path "/work/proj" is checked as
            // "/work/proj/.idea/trusted.xml".
            return new File(String.format("%s/.idea/trusted.xml",basePath )).exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gets a string representing the workspace. May be null if the project has no base path
     */
    public static String getWorkspacePath(Project project){
        // A null project throws here. checkProjectTrusted tests for null before calling, but
        // initializeWorkspace does not.
        return project.getBasePath();
    }
}
