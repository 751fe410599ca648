// Stand-in for the host API (com.intellij.openapi.components.Service): only what the plug-in uses.
package com.intellij.openapi.components;

public interface Service {
}
