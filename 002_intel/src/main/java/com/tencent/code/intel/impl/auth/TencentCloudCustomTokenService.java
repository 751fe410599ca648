/*
 * Token-based sign-in with no browser step. refreshToken picks a token in this order: the
 * product's authentication attributes, then the stored credential, then a fixed default. It sends
 * that token to the language server with the OS user's id and name, and marks the plugin as logged
 * in only when the reply says authenticated. login and logout both run this same refresh. The
 * product token and the OS user id and name are looked up once and cached in fields.
 */
package com.tencent.code.intel.impl.auth;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.api.IAuthService;
import com.tencent.code.intel.bean.request.Rpc.AuthenticationRpcRequest;
import com.tencent.code.intel.bean.response.Rpc.AuthenticationRpcResponse;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.StatusBarService;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.util.CredentialUtils;
import com.tencent.code.intel.util.DeviceUtils;

import org.apache.http.util.TextUtils;

/**
 * 腾讯云风格使用自定义token场景账号认证服务类
 */
public class TencentCloudCustomTokenService implements IAuthService {

    private Project project;

    /**
     * Cache for getProductToken; also set directly by setProductToken.
     */
    private String productToken;

    private String userName;

    /**
     * Filled lazily by getSystemUserId, which refreshToken calls, so getAccountID is null before
     * the first refresh.
     */
    private String userId;

    /**
     * Last-resort token when no product token and no stored credential exist.
     */
    private final String DEFAULT_TOKEN = "managed";

    public TencentCloudCustomTokenService(Project project) {
        this.project = project;
    }

    @Override
    public void login() throws Exception {
        // Login is a silent refresh; the arguments passed here are not used by refreshToken.
        refreshToken(getSystemUserName(), getProductToken(), true);
    }

    @Override
    public void refreshToken(String userName, String accessToken, boolean silence) {
        String currToken;
        if (ProductService.getInstance().getAuthentication() != null &&
                ProductService.getInstance().getAuthentication().getAttributes() != null &&
                ProductService.getInstance().getAuthentication().getAttributes().getToken() != null) {
            currToken = ProductService.getInstance().getAuthentication().getAttributes().getToken();
        } else if (!TextUtils.isEmpty(getProductToken())) {
            currToken = getProductToken();
        } else {
            currToken = DEFAULT_TOKEN;
        }
        // The system user name is sent as both the nickname and the user name.
        AuthenticationRpcRequest authenticationRpcRequest = AuthenticationRpcRequest.getAuthenticationRpcRequest(project,
                getSystemUserId(), getSystemUserName(), getSystemUserName(), null, currToken);
        String finalCurrToken = currToken;
        LspManager.getLsp()
                .gfAuthentication(authenticationRpcRequest, new LspCallback<AuthenticationRpcResponse>() {
                    @Override
                    public void onSuccess(AuthenticationRpcResponse result) {
                        // Only a reply marked authenticated changes state; otherwise nothing
                        // happens, and onFailed is empty, so failures leave state as it was.
                        if (result.getAuthentication().getAuthenticated()) {
                            onAuthenticated(getSystemUserName(), finalCurrToken);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg, Object data, AuthenticationRpcResponse result) {
                    }
                });
    }

    /**
     * Does the same UI and config updates as the browser flow but never notifies the user or the
     * user-guide listeners.
     */
    public void onAuthenticated(String userName, String accessToken) {
        GFCopilotService.getInstance().getCopilotLoginState().set(true);
        // 是否有Chat权限
        boolean hasChatPermission = ProductService.getInstance().getProductFeatures() == null ?
                false : ProductService.getInstance().getProductFeatures().isChat();
        GFCopilotService.getInstance().getCopilotChatPermission().set(hasChatPermission);
        LspManager.getInstance().saveConfig(project, userName, accessToken);
        StatusBarService.getInstance().updateState();
        CopilotToolWindowFactory.onPluginStatusChange(null, true, true);

        LspManager.getInstance().loadProductConfig(project);
    }

    @Override
    public String getProductToken() {
        // A null result from CredentialUtils is not cached, so the next call reads the credential
        // again.
        if (productToken != null) {
            return productToken;
        }
        productToken = CredentialUtils.getPassword();
        return productToken;
    }

    @Override
    public void setProductToken(String productToken) {
        // Saves the config at once but does not re-authenticate; a later refreshToken picks the
        // token up.
        this.productToken = productToken;
        LspManager.getInstance().saveConfig(project, getSystemUserName(), productToken);
    }

    public String getSystemUserName() {
        if (userName == null) {
            userName = DeviceUtils.getSystemUserName();
        }
        return userName;
    }

    public String getSystemUserId() {
        if (userId == null) {
            userId = DeviceUtils.getSystemUserId();
        }
        return userId;
    }

    @Override
    public void logout() {
        // Logout re-authenticates instead of clearing, so a successful reply leaves the plugin
        // logged in.
        refreshToken(getSystemUserName(), getProductToken(), true);
    }

    @Override
    public String getAccountID() {
        return userId;
    }

    @Override
    public String getAccountName() {
        return userName;
    }
}
