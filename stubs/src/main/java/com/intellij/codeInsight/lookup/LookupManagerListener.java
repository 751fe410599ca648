// Stand-in for the host API (com.intellij.codeInsight.lookup.LookupManagerListener): only what the plug-in uses.
package com.intellij.codeInsight.lookup;

import com.intellij.util.messages.Topic;

import java.util.EventListener;

public interface LookupManagerListener extends EventListener {
    Topic<LookupManagerListener> TOPIC = new Topic<>("lookup manager events", LookupManagerListener.class);

    void activeLookupChanged(Lookup oldLookup, Lookup newLookup);
}
