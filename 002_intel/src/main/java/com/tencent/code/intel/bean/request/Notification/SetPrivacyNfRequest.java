/*
 * Tells the language server whether the user agreed to the privacy policy.
 */
package com.tencent.code.intel.bean.request.Notification;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.SetPrivacyBean;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Wraps a SetPrivacyBean in a notification that passes the user's privacy choice to the language
 * server, with no id, so no reply is awaited.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class SetPrivacyNfRequest extends BaseRequest {
    private SetPrivacyBean params;

    /**
     * The editor is null and the bean is stored as given; the project is the only other context.
     */
    public SetPrivacyNfRequest(Project project, SetPrivacyBean params) {
        super(null, project);
        this.params = params;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFSetPrivacy.toString();
    }
}
