package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.openapi.editor.colors.EditorColorsScheme;

/**
 * The interface Refresh color component.
 */
public interface RefreshColorComponent {


    /**
     * Refresh color.
     *
     * @param editorColorsScheme the editor colors scheme
     */
    void refreshColor(EditorColorsScheme editorColorsScheme);
}
