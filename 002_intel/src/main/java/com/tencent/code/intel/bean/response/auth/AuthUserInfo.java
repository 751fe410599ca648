/*
 * User that a token belongs to.
 */
package com.tencent.code.intel.bean.response.auth;

import lombok.Data;

@Data
public class AuthUserInfo {
    private String id;
    private String userName;
    private String nickname;
}
