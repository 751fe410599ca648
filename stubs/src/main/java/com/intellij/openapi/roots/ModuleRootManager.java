// Stand-in for the host API (com.intellij.openapi.roots.ModuleRootManager): only what the plug-in uses.
package com.intellij.openapi.roots;

public class ModuleRootManager {
}
