// Stand-in for the host API (com.intellij.credentialStore.CredentialAttributesKt): only what the plug-in uses.
package com.intellij.credentialStore;

public class CredentialAttributesKt {
    public static String generateServiceName(String subsystem, String key) {
        return subsystem + " - " + key;
    }
}
