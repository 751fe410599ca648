// Stand-in for the host API (com.intellij.openapi.util.ThrowableComputable): only what the plug-in uses.
package com.intellij.openapi.util;

public interface ThrowableComputable {
}
