// Stand-in for the host API (com.intellij.openapi.util.NlsContexts): only what the plug-in uses.
package com.intellij.openapi.util;

public interface NlsContexts {
    public interface ConfigurableName {
    }
    public interface Button {
    }
    public interface DialogTitle {
    }
    public interface Label {
    }
    public interface NotificationContent {
    }
    public interface Tooltip {
    }
}
