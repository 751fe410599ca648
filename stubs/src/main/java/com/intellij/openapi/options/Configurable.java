// Stand-in for the host API (com.intellij.openapi.options.Configurable): only what the plug-in uses.
package com.intellij.openapi.options;

public interface Configurable {
}
