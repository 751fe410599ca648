// Stand-in for the host API (com.intellij.codeInsight.lookup.LookupElement): only what the plug-in uses.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.util.UserDataHolderBase;

/** An item of a completion list. */
public abstract class LookupElement extends UserDataHolderBase {
    public abstract String getLookupString();

    public void renderElement(LookupElementPresentation presentation) {
        presentation.setItemText(getLookupString());
    }

    /** The item's user data as text, for debugging; this stand-in does not list it. */
    public String getUserDataString() {
        return "";
    }

    @Override
    public String toString() {
        return getLookupString();
    }
}
