/*
 * Sends the IDE's proxy settings to the language server.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.InitializeBean;
import com.tencent.code.intel.bean.proxy.ProxyConfiguration;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class ProxyAgentConfigRpcRequest extends BaseRequest {
    /**
     * Uses the proxy type from InitializeBean, not the ProxyConfiguration passed to the factory,
     * so the settings are converted before sending.
     */
    private InitializeBean.ProxyConfiguration params;

    public ProxyAgentConfigRpcRequest(Project project) {
        super(null, project);
    }

    public static ProxyAgentConfigRpcRequest getSetRuntimeEndpointRpcRequest(Project project, ProxyConfiguration proxy) {
        ProxyAgentConfigRpcRequest request = new ProxyAgentConfigRpcRequest(project);
        // With no proxy given, params stays null and the request goes out without settings.
        if (proxy != null) {
            // The mode is sent as its value, followed by the system proxy URL and then the custom
            // one, in the order that constructor takes them.
            request.setParams(new InitializeBean.ProxyConfiguration(proxy.getMode().getValue(), proxy.getSystemProxyURL(), proxy.getCustomerProxyURL()));
        }
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFProxyAgentConfig.toString();
    }
}
