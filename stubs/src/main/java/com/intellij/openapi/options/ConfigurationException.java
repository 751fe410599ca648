// Stand-in for the host API (com.intellij.openapi.options.ConfigurationException): only what the plug-in uses.
package com.intellij.openapi.options;

public interface ConfigurationException {
}
