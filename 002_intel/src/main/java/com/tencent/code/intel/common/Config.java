/*
 * Build switches of the plugin.
 */
package com.tencent.code.intel.common;

public class Config {
    /**
     * 登录时使用设备码授权，否则使用令牌登录框
     */
    public static final boolean AUTH_LOGIN = true;
}
