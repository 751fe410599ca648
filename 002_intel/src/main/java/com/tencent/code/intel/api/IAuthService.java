/*
 * Contract for the authentication backends: logging in and out, refreshing tokens and reading the
 * current account. Only the core operations are abstract. Optional features such as QR code login,
 * account lists, switching accounts and product tokens have default bodies that do nothing or
 * return null, so a backend overrides just what it supports.
 */
package com.tencent.code.intel.api;

import com.tencent.code.intel.bean.response.auth.AccountInfo;
import com.tencent.code.intel.bean.response.auth.TokenInfo;
import com.tencent.code.intel.impl.auth.AccountChangeCallback;
import com.tencent.code.intel.impl.auth.AuthCallback;

import java.util.List;

public interface IAuthService {
    void login() throws Exception;

    void logout();

    void refreshToken(String userId, String accessToken, boolean isNeedLsp) throws Exception;

    String getAccountID();

    String getAccountName();

    /**
     * The default ignores both arguments, so re-login does nothing unless a backend overrides it.
     */
    default void reLogin(boolean isForce, int code) throws Exception {

    }

    default void switchAccount() throws Exception {
        // do nothing
    }

    default String getProductToken(){
        return null;
    }

    default void setProductToken(String token){

    }

    /**
     * A null return means this backend offers no QR code login. Callers need to handle it.
     */
    default byte[] getQrcode(AuthCallback callback) throws Exception {
        return null;
    }

    default boolean setAuthInfo(String accessToken, boolean silence) throws Exception {
        // do nothing
        return false;
    }

    /**
     * Returns null rather than an empty list when the backend does not support multiple accounts.
     */
    default List<AccountInfo> getAccounts(boolean forceRefresh) throws Exception {
        return null;
    }

    default void disposeCheckLoginStatus() throws Exception{
        // do nothing
    }

    default void loginTo(AccountInfo accountInfo,AccountChangeCallback accountChangeCallback) throws Exception{
        // do nothing
    }

    default AccountInfo getCurrAccountInfo(){
        return null;
    }

    /**
     * CopilotLoginActivity's scheduled task calls a refresh with the stored refresh token. Through
     * this default, that would do nothing and return null.
     */
    default TokenInfo refresh(String refreshToken) throws Exception {
        // do nothing
        return null;
    }
}
