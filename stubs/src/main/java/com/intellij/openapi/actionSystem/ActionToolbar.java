// Stand-in for the host API (com.intellij.openapi.actionSystem.ActionToolbar): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import java.awt.Dimension;

public interface ActionToolbar {
    Dimension DEFAULT_MINIMUM_BUTTON_SIZE = new Dimension(22, 22);
    Dimension NAVBAR_MINIMUM_BUTTON_SIZE = new Dimension(20, 20);
}
