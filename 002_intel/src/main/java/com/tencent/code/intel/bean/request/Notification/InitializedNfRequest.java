/*
 * Notification that ends the initialize handshake.
 */
package com.tencent.code.intel.bean.request.Notification;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Builds the initialized notification, which the client sends once the initialize request has been
 * answered and before it sends other messages.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class InitializedNfRequest extends BaseRequest {
    /**
     * Starts as an empty map so the params are written as an empty object rather than left out;
     * nothing in this class fills it.
     */
    private Map<String, Object> params = new HashMap<>();

    public InitializedNfRequest(Project project) {
        super(null, project);
    }

    @Override
    public String getMethod() {
        return LspMethods.Initialized.toString();
    }
}
