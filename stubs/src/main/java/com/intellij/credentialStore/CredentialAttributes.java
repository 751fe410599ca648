// Stand-in for the host API (com.intellij.credentialStore.CredentialAttributes): only what the plug-in uses.
package com.intellij.credentialStore;

public class CredentialAttributes {
    private final String serviceName;

    public CredentialAttributes(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
