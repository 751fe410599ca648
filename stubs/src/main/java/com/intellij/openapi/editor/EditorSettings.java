// Stand-in for the host API (com.intellij.openapi.editor.EditorSettings): only what the plug-in uses.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

public interface EditorSettings {
    int getTabSize(Project project);

    boolean isUseTabCharacter(Project project);

    boolean isLineNumbersShown();

    void setLineNumbersShown(boolean shown);

    void setLineMarkerAreaShown(boolean shown);

    void setAutoCodeFoldingEnabled(boolean enabled);

    void setUseSoftWraps(boolean use);

    void setAnimatedScrolling(boolean animated);

    void setBlinkCaret(boolean blink);

    void setRightMarginShown(boolean shown);

    void setShowIntentionBulb(boolean show);
}
