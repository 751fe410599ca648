// Stand-in for the host API (com.intellij.openapi.actionSystem.DataKey): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public class DataKey {
}
