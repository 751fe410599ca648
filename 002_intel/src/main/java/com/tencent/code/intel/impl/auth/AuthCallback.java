/*
 * Generic callback: onAuthSucceed receives a T payload, and onTraceEnd and onQRCodeExpired take no
 * arguments.
 */
package com.tencent.code.intel.impl.auth;

public interface AuthCallback<T> {

    void onAuthSucceed(T data);

    void onTraceEnd();

    void onQRCodeExpired();
}
