/*
 * Carries a login result: an access token with its type and expiry, the user's personal account,
 * and any enterprise accounts. Nested static beans hold each account's fields, and the outer
 * object only references them. Every field starts null until a setter or deserializer fills it,
 * and nothing here checks or converts values.
 */
package com.tencent.code.intel.bean.response.auth;

import java.util.List;

import lombok.Data;

@Data
public class LoginStatus {
    private String token;

    private String tokenType;

    /**
     * Expiry is kept as raw text; no parsing or time-zone handling happens in this class.
     */
    private String expiresAt;

    private PersonalAccount personalAccount;

    /**
     * The setter stores the given list reference as is, so a caller that changes that list also
     * changes this object's state.
     */
    private List<EnterpriseAccount> enterpriseAccountList;

    public String getToken() {
        return token;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public PersonalAccount getPersonalAccount() {
        return personalAccount;
    }

    public List<EnterpriseAccount> getEnterpriseAccountList() {
        return enterpriseAccountList;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setPersonalAccount(PersonalAccount personalAccount) {
        this.personalAccount = personalAccount;
    }

    public void setEnterpriseAccountList(List<EnterpriseAccount> enterpriseAccountList) {
        this.enterpriseAccountList = enterpriseAccountList;
    }

    /**
     * Static nested, so instances need no enclosing LoginStatus and can be created on their own.
     */
    @Data
    public static class PersonalAccount {
        private String uid;

        private String nickname;

        private String accountType;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAccountType() {
            return accountType;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setAccountType(String accountType) {
            this.accountType = accountType;
        }
    }

    @Data
    public static class EnterpriseAccount {
        private String enterpriseID;

        private String enterpriseName;

        private String userEnterpriseName;

        /**
         * Boxed Boolean is null when unset, so unboxing it directly in a condition would throw
         * NullPointerException.
         */
        private Boolean pluginEnabled;

        public String getEnterpriseID() {
            return enterpriseID;
        }

        public String getEnterpriseName() {
            return enterpriseName;
        }

        public String getUserEnterpriseName() {
            return userEnterpriseName;
        }

        public Boolean getPluginEnabled() {
            return pluginEnabled;
        }

        public void setEnterpriseID(String enterpriseID) {
            this.enterpriseID = enterpriseID;
        }

        public void setEnterpriseName(String enterpriseName) {
            this.enterpriseName = enterpriseName;
        }

        public void setUserEnterpriseName(String userEnterpriseName) {
            this.userEnterpriseName = userEnterpriseName;
        }

        public void setPluginEnabled(Boolean pluginEnabled) {
            this.pluginEnabled = pluginEnabled;
        }
    }
}
