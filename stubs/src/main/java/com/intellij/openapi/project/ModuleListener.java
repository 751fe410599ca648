// Stand-in for the host API (com.intellij.openapi.project.ModuleListener): only what the plug-in uses.
package com.intellij.openapi.project;

public interface ModuleListener {
}
