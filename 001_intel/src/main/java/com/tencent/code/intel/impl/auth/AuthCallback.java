package com.tencent.code.intel.impl.auth;

/**
 * callback of qrcode auth
 */
public interface AuthCallback<T extends Object> {
    /**
     * auth succeed
     */
    void onAuthSucceed(T data);

    /**
     * qrcode expired
     */
    void onQRCodeExpired();

    /**
     * trace end
     */
    void onTraceEnd();
}
