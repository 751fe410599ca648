// Stand-in for the host API (org.cef.misc.IntRef): only what the plug-in uses.
package org.cef.misc;

public interface IntRef {
}
