// Stand-in for the host API (com.intellij.testFramework.LightVirtualFile): only what the plug-in uses.
package com.intellij.testFramework;

public class LightVirtualFile {
}
