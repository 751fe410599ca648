// Stand-in for the host API (com.intellij.openapi.ui.Messages): only what the plug-in uses.
package com.intellij.openapi.ui;

public class Messages {
}
