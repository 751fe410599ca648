// Stand-in for the JCEF API (org.cef.misc.IntRef): only what the plug-in uses.
package org.cef.misc;

public class IntRef {
    private int value;

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }
}
