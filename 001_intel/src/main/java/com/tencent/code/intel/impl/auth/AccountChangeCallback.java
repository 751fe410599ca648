/*
 * Callback interface notified when the user selects an account.
 */
package com.tencent.code.intel.impl.auth;

public interface AccountChangeCallback {
    /**
     * select account
     */
    void onSelectAccount();
}
