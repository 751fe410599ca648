// Stand-in for the host API (com.intellij.openapi.actionSystem.ActionPromoter): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public interface ActionPromoter {
}
