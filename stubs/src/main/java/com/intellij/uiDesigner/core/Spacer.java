// Stand-in for the host API (com.intellij.uiDesigner.core.Spacer): only what the plug-in uses.
package com.intellij.uiDesigner.core;

public class Spacer {
}
