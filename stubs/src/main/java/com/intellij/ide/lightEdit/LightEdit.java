// Stand-in for the host API (com.intellij.ide.lightEdit.LightEdit): only what the plug-in uses.
package com.intellij.ide.lightEdit;

import com.intellij.openapi.project.Project;

/** The stand-in host has no light edit mode: every project is a full one. */
public class LightEdit {
    public static boolean owns(Project project) {
        return false;
    }
}
