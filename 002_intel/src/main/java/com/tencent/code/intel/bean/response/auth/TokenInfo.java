/*
 * Tokens of a signed-in user, the domain they were issued for, their life in seconds and when they
 * expire.
 */
package com.tencent.code.intel.bean.response.auth;

import lombok.Data;

@Data
public class TokenInfo {
    private String accessToken;
    private String refreshToken;
    private String domain;
    private Long expiresIn;
    private long expireAt;
}
