/*
 * Token that the sign-in service returns for a login state.
 */
package com.tencent.code.intel.bean.response.auth;

import lombok.Data;

@Data
public class AuthTokenData {
    private String token;
}
