// Stand-in for the host API (com.intellij.openapi.updateSettings.impl.UpdateOptions): only what the plug-in uses.
package com.intellij.openapi.updateSettings.impl;

/** The update check settings. */
public class UpdateOptions {
    /**
     * Unlike IntelliJ's UpdateOptions, these flags have setters but no getters here, so only
     * toString reads them.
     */
    private boolean checkNeeded = true;
    private boolean thirdPartyPluginsAllowed;
    private boolean showWhatsNewEditor = true;

    public void copyFrom(UpdateOptions other) {
        checkNeeded = other.checkNeeded;
        thirdPartyPluginsAllowed = other.thirdPartyPluginsAllowed;
        showWhatsNewEditor = other.showWhatsNewEditor;
    }

    public void setCheckNeeded(boolean checkNeeded) {
        this.checkNeeded = checkNeeded;
    }

    public void setThirdPartyPluginsAllowed(boolean thirdPartyPluginsAllowed) {
        this.thirdPartyPluginsAllowed = thirdPartyPluginsAllowed;
    }

    public void setShowWhatsNewEditor(boolean showWhatsNewEditor) {
        this.showWhatsNewEditor = showWhatsNewEditor;
    }

    @Override
    public String toString() {
        return "checkNeeded=" + checkNeeded + ", thirdPartyPluginsAllowed=" + thirdPartyPluginsAllowed
                + ", showWhatsNewEditor=" + showWhatsNewEditor;
    }
}
