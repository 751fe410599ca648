/*
 * Account of a signed-in user: personal or of an enterprise, whether it was the last one used and
 * whether the plugin may be used with it.
 */
package com.tencent.code.intel.bean.response.auth;

import lombok.Data;

@Data
public class AccountInfo {
    private String uid;
    private String nickname;
    private String type;
    private String enterpriseId;
    private String enterpriseName;
    private String enterpriseUserName;
    private Boolean lastLogin;
    private Boolean pluginEnabled;

    public enum AccountType {
        PERSONAL("personal"),
        EXCLUSIVE("exclusive");

        private final String value;

        AccountType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
