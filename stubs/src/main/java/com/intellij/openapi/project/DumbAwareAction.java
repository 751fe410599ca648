// Stand-in for the host API (com.intellij.openapi.project.DumbAwareAction): only what the plug-in uses.
package com.intellij.openapi.project;

public class DumbAwareAction {
}
