/*
 * Holds one IAuthService chosen from the product's auth mode and forwards login, logout, token,
 * QR-code and account calls to it. The constructor picks the service through getAuthService.
 * setAuthService can swap it later, and it prefers the domain service when SSO login is enabled,
 * except in external-link V2 mode. Several forwarding methods catch exceptions and log them;
 * login, getQrcode and loginTo also show a login error notification, and the value-returning ones
 * then give null.
 */
package com.tencent.code.intel.manager;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.api.IAuthService;
import com.tencent.code.intel.bean.response.auth.AccountInfo;
import com.tencent.code.intel.bean.response.auth.TokenInfo;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.impl.auth.AccountChangeCallback;
import com.tencent.code.intel.impl.auth.AuthCallback;
import com.tencent.code.intel.impl.auth.TencentCloudAuthService;
import com.tencent.code.intel.impl.auth.TencentCloudCustomTokenService;
import com.tencent.code.intel.impl.auth.TencentCloudDomainService;
import com.tencent.code.intel.impl.auth.TencentCloudExternalLinkV2Service;
import com.tencent.code.intel.impl.auth.TencentCloudWeChatService;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.CollectionUtils;

import java.util.List;

/**
 * TencentCloudAuthManager 用于腾讯云平台专属
 */
public class TencentCloudAuthManager {

    /**
     * Target of every forwarded call; set in the constructor and replaced only by setAuthService.
     */
    private IAuthService authService;
    private Project project;

    /**
     * The project is stored before getAuthService runs because each service is built with it.
     */
    public TencentCloudAuthManager(Project project) {
        this.project = project;
        authService = getAuthService();
    }

    /**
     * Checks the auth modes in a fixed order and builds a new service for the first that matches,
     * so an earlier flag wins when several are set; with none set it falls back to the domain
     * service. Each call creates a fresh instance and leaves authService unchanged.
     */
    public IAuthService getAuthService() {
        if (ProductService.getInstance().isTencentCloudAuth()) {
            return new TencentCloudAuthService(project);
        } else if (ProductService.getInstance().isCustomTokenAuth()) {
            return new TencentCloudCustomTokenService(project);
        } else if (ProductService.getInstance().isMultipleAuth()) {
            return new TencentCloudWeChatService(project);
        } else if (ProductService.getInstance().isExternalLinkV2()) {
            return new TencentCloudExternalLinkV2Service(project);
        } else {
            //域名默认给个临时域名的service
            return new TencentCloudDomainService(project);
        }
    }

    /**
     * With SSO login enabled outside external-link V2 mode the domain service is used whatever the
     * other auth modes say; otherwise the choice matches getAuthService.
     */
    public void setAuthService() {
        if (CopilotSettingsService.getInstance().isLoginSSOEnable()
                && !ProductService.getInstance().isExternalLinkV2()) {
            authService = new TencentCloudDomainService(project);
        } else {
            authService = getAuthService();
        }
    }

    /**
     * 用户登录
     */
    public void login() {
        if (authService == null) {
            return;
        }
        try {
            authService.login();
        } catch (Exception e) {
            String errMsg = e.getMessage();
            // With a custom hostname the shown and logged message is prefixed with the localized
            // domain-error label and a colon.
            if (ProductService.getInstance().isCustomHostname()) {
                errMsg = LocaleManager.get("ui.login.error.domain.error") + ":" + errMsg;
            }
            LogManager.warn(TencentCloudAuthManager.class, errMsg);
            NotificationService.getInstance().showLoginErrInfo(project, errMsg, false);
        }
    }

    /**
     * 用户注销
     */
    public void logout() {
        if (authService == null) {
            return;
        }
        authService.logout();
    }

    /**
     * 用户重新登录
     */
    public void reLogin(boolean isForce, int code) {
        try {
            if (authService == null) {
                return;
            }
            // Failures here are only logged; unlike login, no notification reaches the user.
            authService.reLogin(isForce, code);
        } catch (Exception e) {
            LogManager.warn(TencentCloudAuthManager.class, "re login failed, " + e.getMessage());
        }
    }

    /**
     * 刷新token
     */
    public void refreshToken(String userName, String token, boolean silence) {
        if (authService == null) {
            return;
        }
        try {
            authService.refreshToken(userName, token, silence);
        } catch (Exception e) {
            LogManager.warn(TencentCloudAuthManager.class, "refresh token failed, " + e.getMessage());
        }
    }

    /**
     * qcloud使用token直接登录插件
     */
    public void setProductToken(String productToken) {
        if (authService == null) {
            return;
        }
        authService.setProductToken(productToken);
    }

    /**
     * Returns the QR image bytes from the service, or null after logging and notifying when the
     * service throws.
     */
    public byte[] getQrcode(AuthCallback callback) {
        try {
            return authService.getQrcode(callback);
        } catch (Exception e) {
            LogManager.warn(TencentCloudAuthManager.class, "get qr code failed, " + e.getMessage());
            NotificationService.getInstance().showLoginErrInfo(project, e.getMessage(), false);
        }
        return null;
    }

    /**
     * Exceptions from the service reach the caller unchanged.
     */
    public void disposeCheckLoginStatus() throws Exception {
        try {
            authService.disposeCheckLoginStatus();
        } catch (Exception e) {
            throw e;
        }
    }

    public void loginTo(AccountInfo account, AccountChangeCallback accountChangeCallback) {
        try {
            authService.loginTo(account, accountChangeCallback);
        } catch (Exception e) {
            LogManager.warn(TencentCloudAuthManager.class, "login to failed :" + e.getMessage());
            NotificationService.getInstance().showLoginErrInfo(project, e.getMessage(), false);
        }
    }

    public List<AccountInfo> getAccounts() {
        return getAccounts(false);
    }

    /**
     * forceRefresh is handed to the service; an exception is logged and yields null.
     */
    public List<AccountInfo> getAccounts(boolean forceRefresh) {
        try {
            return authService.getAccounts(forceRefresh);
        } catch (Exception e) {
            LogManager.warn(TencentCloudAuthManager.class, "get accounts :" + e);
        }
        return null;
    }

    /**
     * Exchanges a refresh token through the service; any exception is logged and yields null.
     */
    public TokenInfo refresh(String refreshToken) {
        try {
            return authService.refresh(refreshToken);
        } catch (Exception e) {
            LogManager.warn(TencentCloudAuthManager.class, "refresh token :" + e.getMessage());
        }
        return null;
    }

    public String getAccountID() {
        return authService.getAccountID();
    }

    public String getAccountName() {
        return authService.getAccountName();
    }

    public AccountInfo getCurrAccountInfo() {
        return authService.getCurrAccountInfo();
    }

    /**
     * 是否有多个账号
     */
    public boolean hasMultiAccounts() {
        // True only for two or more accounts; it reads the non-forced list, and any exception
        // counts as false.
        try {
            List<AccountInfo> accounts = authService.getAccounts(false);
            return CollectionUtils.isNotEmpty(accounts) && accounts.size() >= 2;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null when there is no current account; otherwise that account's enterprise ID.
     */
    public String getEnterpriseID() {
        if (getCurrAccountInfo() == null) {
            return null;
        }
        return getCurrAccountInfo().getEnterpriseId();
    }
}
