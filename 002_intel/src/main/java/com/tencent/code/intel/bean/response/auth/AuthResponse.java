/*
 * Answer of the sign-in service: its code (0 on success), message, error and data.
 */
package com.tencent.code.intel.bean.response.auth;

import lombok.Data;

@Data
public class AuthResponse<T> {
    private Integer code;
    private String msg;
    private String error;
    private T data;
}
