/*
 * Single-method callback interface whose implementers supply a no-argument onSelectAccount hook.
 */
package com.tencent.code.intel.impl.auth;

public interface AccountChangeCallback {

    void onSelectAccount();
}
