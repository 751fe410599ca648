// Stand-in for the host API (com.intellij.openapi.options.ConfigurationException): only what the plug-in uses.
package com.intellij.openapi.options;

/** Settings that cannot be applied; the message is shown to the user. */
public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
