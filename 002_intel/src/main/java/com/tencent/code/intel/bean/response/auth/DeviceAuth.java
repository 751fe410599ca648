/*
 * Device code of a sign-in and the page where the user confirms it.
 */
package com.tencent.code.intel.bean.response.auth;

import lombok.Data;

@Data
public class DeviceAuth {
    private String deviceCode;
    private String verificationUriComplete;
}
