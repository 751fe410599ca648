// Stand-in for the host API (com.intellij.util.SmartList): only what the plug-in uses.
package com.intellij.util;

import java.util.ArrayList;

public class SmartList<E> extends ArrayList<E> {
    public SmartList() {
        super(1);
    }
}
