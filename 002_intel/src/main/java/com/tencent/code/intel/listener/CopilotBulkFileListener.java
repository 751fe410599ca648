/*
 * Watches virtual file system batches for edits, renames and moves of each project's custom
 * product config file, and for property changes of any file. before() remembers the old path when
 * a property-change or move event touches that file. after() tests both that remembered path and
 * each event's current path, and on a match asks the language server for the workspace product
 * config and loads the reply into ProductService. For property changes with an old value, after()
 * also re-registers the file's editor with the completion service under its current name. The
 * before() loop skips a null event or event without a file; the after() loop stops at the first.
 */
package com.tencent.code.intel.listener;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;
import com.tencent.code.intel.bean.request.Rpc.UpdateWorkspaceProductConfigRpcRequest;
import com.tencent.code.intel.bean.response.Rpc.UpdateWorkspaceProductConfigRpcResponse;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.CopilotEditorUtils;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 处理文件变更
 */
public class CopilotBulkFileListener implements BulkFileListener {

    /**
     * Relative path resolved against each project's base path, so for a base of /work/app the
     * watched file is /work/app/.copilot/product.json.
     */
    public final static Path CUSTOM_PRODUCT_FILE = Paths.get(".copilot").resolve("product.json");

    /***
     * old file name when file changed
     */
    private String changedFilePath;

    /**
     * Runs before the batch is applied, while a renamed or moved file still reports its old path;
     * the last matching event in the batch wins. The listener keeps this one field between
     * before() and after(), so the pair depends on being called in order for the same batch.
     */
    @Override
    public void before(@NotNull List<? extends VFileEvent> events) {
        for (VFileEvent event : events) {
            if (event != null && event.getFile() != null) {
                Project project = ProjectUtil.guessProjectForFile(event.getFile());
                if (event instanceof VFilePropertyChangeEvent || event instanceof VFileMoveEvent) {
                    if (project != null && isCustomProductFileChange(project, event.getPath())) {
                        changedFilePath = event.getPath();
                    }
                }
            } else {
                // Skips a null event or event without a file, such as a creation whose file does
                // not exist yet, and goes on checking the rest of the batch.
                continue;
            }
        }
    }

    @Override
    public void after(@NotNull List<? extends VFileEvent> events) {
        for (VFileEvent event : events) {
            if (event != null && event.getFile() != null) {
                Project project = ProjectUtil.guessProjectForFile(event.getFile());
                // True for every non-null event, so each event is tested against both the path
                // remembered in before() and its own current path. A rename away from product.json
                // matches the first, and a rename to it or an edit of it matches the second.
                if (event instanceof VFileEvent) {
                    if (project != null && (isCustomProductFileChange(project, changedFilePath)
                            || isCustomProductFileChange(project, event.getPath()))) {
                        // Built from the project and sent asynchronously. The reply's product
                        // config is passed to ProductService.loadProductConfig for this project,
                        // and a failure is only logged with its code and message.
                        UpdateWorkspaceProductConfigRpcRequest request = UpdateWorkspaceProductConfigRpcRequest.getUpdateWorkspaceProductConfigRpcRequest(project);
                        LspManager.getLsp().gfUpdateWorkspaceProductConfig(request, new LspCallback<UpdateWorkspaceProductConfigRpcResponse>() {
                            @Override
                            public void onSuccess(UpdateWorkspaceProductConfigRpcResponse result) {
                                ProductService.getInstance().loadProductConfig(project, result.getProductConfig());
                            }

                            @Override
                            public void onFailed(int code, String msg, Object data, UpdateWorkspaceProductConfigRpcResponse result) {
                                LogManager.warn(CopilotBulkFileListener.class, String.format("update workspace product config failed, code: %s, msg: %s", code, msg));
                            }
                        });
                    }
                }
                if (event instanceof VFilePropertyChangeEvent && project != null) {
                    VFilePropertyChangeEvent vpcEvent = (VFilePropertyChangeEvent) event;
                    // The parent's text and the old property value, joined by the platform
                    // separator, rebuild the previous path. For example, a parent of /src and an
                    // old value of A.java give /src/A.java on a system that uses slashes. Any
                    // property change that has a parent and an old value takes this path, not only
                    // renames.
                    if (vpcEvent.getFile().getParent() != null && vpcEvent.getOldValue() != null) {
                        String parentPath = vpcEvent.getFile().getParent().toString();
                        String fileSeparator = FileSystems.getDefault().getSeparator();
                        String oldUri = parentPath + fileSeparator + vpcEvent.getOldValue().toString();
                        try {
                            // Releasing under oldUri before creating again moves the service's
                            // tracking from the previous name to the current one. When no editor
                            // shows the file nothing is re-registered, and exceptions are only
                            // logged.
                            Editor newEditor = CopilotEditorUtils.editorFromVirtualFile(event.getFile(), project);
                            if (newEditor != null) {
                                GFCopilotService.getInstance().editorReleased(newEditor, oldUri);
                                GFCopilotService.getInstance().editorCreated(newEditor);
                            }
                        } catch (Exception e) {
                            LogManager.warn(CopilotBulkFileListener.class, e.getMessage());
                        }
                    }
                }
            } else {
                break;
            }
        }
        // Cleared once the batch has been processed, so the remembered path can match any
        // event of the batch.
        changedFilePath = "";
    }

    /**
     * Returns false for a null project or a blank path. A non-blank path is normalised through
     * Paths.get and then compared as exact, case-sensitive text with the project base path
     * resolved against CUSTOM_PRODUCT_FILE.
     */
    private Boolean isCustomProductFileChange(Project project, String currFilePath) {
        String filePath = !TextUtils.isBlank(currFilePath) ? Paths.get(currFilePath).toString() : null;
        return project != null && Paths.get(project.getBasePath()).resolve(CUSTOM_PRODUCT_FILE).toString().equals(filePath);
    }
}
