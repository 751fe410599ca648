// Stand-in for the host API (com.intellij.openapi.actionSystem.ActionPromoter): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import java.util.List;

public interface ActionPromoter {
    List<AnAction> promote(List<? extends AnAction> actions, DataContext context);
}
