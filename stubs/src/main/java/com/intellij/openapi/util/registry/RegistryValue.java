// Stand-in for the host API (com.intellij.openapi.util.registry.RegistryValue): only what the plug-in uses.
package com.intellij.openapi.util.registry;

public class RegistryValue {
    private volatile boolean value;

    RegistryValue(boolean value) {
        this.value = value;
    }

    public boolean asBoolean() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
