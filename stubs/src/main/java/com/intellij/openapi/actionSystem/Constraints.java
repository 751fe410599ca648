// Stand-in for the host API (com.intellij.openapi.actionSystem.Constraints): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public class Constraints {
    /**
     * Nested here, unlike the host API, whose Anchor is a separate class.
     */
    public enum Anchor { FIRST, LAST, BEFORE, AFTER }

    public static final Constraints FIRST = new Constraints(Anchor.FIRST, null);
    public static final Constraints LAST = new Constraints(Anchor.LAST, null);
    public final Anchor anchor;
    public final String relativeToActionId;

    public Constraints(Anchor anchor, String relativeToActionId) {
        this.anchor = anchor;
        this.relativeToActionId = relativeToActionId;
    }
}
