// Stand-in for the host API (com.intellij.ide.passwordSafe.PasswordSafe): only what the plug-in uses.
package com.intellij.ide.passwordSafe;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.Credentials;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps credentials in memory, by service name, for the life of the process. */
public class PasswordSafe {
    private static final PasswordSafe INSTANCE = new PasswordSafe();
    private final Map<String, Credentials> store = new ConcurrentHashMap<>();

    public static PasswordSafe getInstance() {
        return INSTANCE;
    }

    public Credentials get(CredentialAttributes attributes) {
        return store.get(attributes.getServiceName());
    }

    /** Null credentials remove the entry. */
    public void set(CredentialAttributes attributes, Credentials credentials) {
        if (credentials == null) {
            store.remove(attributes.getServiceName());
        } else {
            store.put(attributes.getServiceName(), credentials);
        }
    }
}
