// Stand-in for the host API (com.intellij.openapi.util.registry.Registry): only what the plug-in uses.
package com.intellij.openapi.util.registry;

public class Registry {
}
