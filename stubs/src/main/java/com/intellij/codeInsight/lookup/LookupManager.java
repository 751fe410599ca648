// Stand-in for the host API (com.intellij.codeInsight.lookup.LookupManager): only what the plug-in uses.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.editor.Editor;

/**
 * Knows the completion list open in each editor. The stand-in editor has no code completion of its
 * own, so no list is ever opened and there is never an active one.
 */
public class LookupManager {
    public static Lookup getActiveLookup(Editor editor) {
        return null;
    }
}
