// Stand-in for the host API (com.intellij.openapi.startup.StartupManager): only what the plug-in uses.
package com.intellij.openapi.startup;

public class StartupManager {
}
