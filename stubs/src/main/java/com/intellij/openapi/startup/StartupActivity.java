// Stand-in for the host API (com.intellij.openapi.startup.StartupActivity): only what the plug-in uses.
package com.intellij.openapi.startup;

public interface StartupActivity {
    public interface Background {
    }
    public interface DumbAware {
    }
}
