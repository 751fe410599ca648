/*
 * Handle on one request sent to the language server. cancel sends the cancel notification for the
 * request's id.
 */
package com.tencent.code.intel.impl;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.api.IConnect;
import com.tencent.code.intel.bean.item.IdBean;
import com.tencent.code.intel.bean.request.Notification.CancelNfRequest;
import com.tencent.code.intel.manager.LspManager;

public class LspConnect implements IConnect {
    /**
     * Not final: setTaskId can reassign it after construction, unlike requestId.
     */
    private long taskId;
    private final Long requestId;

    public LspConnect(long taskId, Long requestId) {
        this.taskId = taskId;
        this.requestId = requestId;
    }

    @Override
    public void cancel(Project project) {
        // With a null requestId, cancel sends nothing. Otherwise the cancel notification goes
        // through LspManager.getLsp() with a null callback, so no outcome is reported back to the
        // caller.
        if (requestId != null) {
            LspManager.getLsp().cancel(new CancelNfRequest(project, new IdBean(requestId)), null);
        }
    }

    @Override
    public long getTaskId() {
        return taskId;
    }

    @Override
    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
