// Stand-in for the host API (com.intellij.openapi.roots.ProjectFileIndex): only what the plug-in uses.
package com.intellij.openapi.roots;

public interface ProjectFileIndex {
}
