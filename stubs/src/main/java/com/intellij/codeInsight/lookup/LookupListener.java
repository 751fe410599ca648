// Stand-in for the host API (com.intellij.codeInsight.lookup.LookupListener): only what the plug-in uses.
package com.intellij.codeInsight.lookup;

import java.util.EventListener;

public interface LookupListener extends EventListener {
    default void lookupShown(LookupEvent event) {
    }

    default void itemSelected(LookupEvent event) {
    }

    default void lookupCanceled(LookupEvent event) {
    }

    default void currentItemChanged(LookupEvent event) {
    }
}
