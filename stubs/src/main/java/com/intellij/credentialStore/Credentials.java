// Stand-in for the host API (com.intellij.credentialStore.Credentials): only what the plug-in uses.
package com.intellij.credentialStore;

public class Credentials {
    private final String userName;
    private final String password;

    public Credentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPasswordAsString() {
        return password;
    }
}
