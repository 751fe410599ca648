// Stand-in for the host API (com.intellij.ui.Gray): only what the plug-in uses.
package com.intellij.ui;

public class Gray {
}
