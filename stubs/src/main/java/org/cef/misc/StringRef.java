// Stand-in for the JCEF API (org.cef.misc.StringRef): only what the plug-in uses.
package org.cef.misc;

public class StringRef {
    private String value;

    public String get() {
        return value;
    }

    public void set(String value) {
        this.value = value;
    }
}
