// Stand-in for the host API (com.intellij.ide.passwordSafe.PasswordSafe): only what the plug-in uses.
package com.intellij.ide.passwordSafe;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.Credentials;
import com.intellij.openapi.application.PathManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps credentials by service name in one file of the host's config (in plain text, as the host's
 * plain-text store does): read on first use, written on each set, so they outlast the process.
 */
public class PasswordSafe {
    private static final PasswordSafe INSTANCE = new PasswordSafe();
    private final Gson gson = new Gson();
    private Map<String, Credentials> store;

    public static PasswordSafe getInstance() {
        return INSTANCE;
    }

    private File file() {
        return new File(PathManager.getConfigPath(), "credentials.json");
    }

    private Map<String, Credentials> read() {
        if (store == null) {
            try {
                Map<String, Credentials> stored = file().isFile()
                        ? gson.fromJson(Files.readString(file().toPath()), new TypeToken<Map<String, Credentials>>() {}.getType()) : null;
                store = stored != null ? stored : new HashMap<>();
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("cannot read " + file(), e);
            }
        }
        return store;
    }

    public synchronized Credentials get(CredentialAttributes attributes) {
        return read().get(attributes.getServiceName());
    }

    /** Null credentials remove the entry. */
    public synchronized void set(CredentialAttributes attributes, Credentials credentials) {
        if (credentials == null) {
            read().remove(attributes.getServiceName());
        } else {
            read().put(attributes.getServiceName(), credentials);
        }
        try {
            Files.writeString(file().toPath(), gson.toJson(read()));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file(), e);
        }
    }
}
