// Stand-in for the host API (com.intellij.openapi.options.ShowSettingsUtil): only what the plug-in uses.
package com.intellij.openapi.options;

public class ShowSettingsUtil {
}
