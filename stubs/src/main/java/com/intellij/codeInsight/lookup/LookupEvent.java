// Stand-in for the host API (com.intellij.codeInsight.lookup.LookupEvent): only what the plug-in uses.
package com.intellij.codeInsight.lookup;

import java.util.EventObject;

public class LookupEvent extends EventObject {
    public LookupEvent(Lookup lookup) {
        super(lookup);
    }

    public Lookup getLookup() {
        return (Lookup) getSource();
    }
}
