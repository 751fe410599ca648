/*
 * Carries an auth request's state and the auth page URL as a plain bean; because the accessors are
 * written out, Lombok's @Data generates no duplicates for them.
 */
package com.tencent.code.intel.bean.response.auth;

import lombok.Data;

/**
 * Auth state response.
 */
@Data
public class AuthStateData {

    // auth request state
    private String state;

    // auth page url
    private String authUrl;

    public String getState() {
        return state;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

}
