// Stand-in for the host API (com.intellij.codeInspection.InspectionManager): only what the plug-in uses.
package com.intellij.codeInspection;

public class InspectionManager {
}
