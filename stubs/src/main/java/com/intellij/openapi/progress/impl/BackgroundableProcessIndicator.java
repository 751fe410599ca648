// Stand-in for the host API (com.intellij.openapi.progress.impl.BackgroundableProcessIndicator): only what the plug-in uses.
package com.intellij.openapi.progress.impl;

public class BackgroundableProcessIndicator {
}
