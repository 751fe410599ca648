// Stand-in for the host API (com.intellij.openapi.actionSystem.DataProvider): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

@FunctionalInterface
public interface DataProvider {
    Object getData(String dataId);
}
