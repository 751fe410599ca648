// Stand-in for the host API (com.intellij.openapi.updateSettings.impl.UpdateSettings): only what the plug-in uses.
package com.intellij.openapi.updateSettings.impl;

public class UpdateSettings {
}
