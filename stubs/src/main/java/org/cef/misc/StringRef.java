// Stand-in for the host API (org.cef.misc.StringRef): only what the plug-in uses.
package org.cef.misc;

public interface StringRef {
}
