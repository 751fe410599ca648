/*
 * Asks the language server to cancel the request with the given id.
 */
package com.tencent.code.intel.bean.request.Notification;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.IdBean;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Builds the cancel notification; the IdBean param holds the id of the earlier request to stop,
 * which is the id that request got when it was built, not an id of this message.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class CancelNfRequest extends BaseRequest {
    private IdBean params;

    /**
     * No id is set here, since a cancel awaits no reply of its own.
     */
    public CancelNfRequest(Project project, IdBean params) {
        super(null, project);
        this.params = params;
    }

    @Override
    public String getMethod() {
        return LspMethods.CancelRequest.toString();
    }
}
