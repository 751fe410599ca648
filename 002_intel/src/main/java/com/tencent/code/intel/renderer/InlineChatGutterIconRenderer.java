/*
 * Gutter icon for one editor line that runs a supplied callback when clicked. Lombok @Data
 * generates equals and hashCode from line and onClick, which GutterIconRenderer requires for
 * comparing renderers.
 */
package com.tencent.code.intel.renderer;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;

import javax.swing.Icon;

import lombok.Data;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Data
public class InlineChatGutterIconRenderer extends GutterIconRenderer {

    private int line;

    private Runnable onClick;

    public InlineChatGutterIconRenderer(int line, Runnable onClick) {
        this.line = line;
        this.onClick = onClick;
    }

    @NotNull
    @Override
    public Icon getIcon() {
        return SdkIcons.COPILOT_ACTIVATE;
    }

    @Nullable
    @Override
    public String getTooltipText() {
        return LocaleManager.get("ui.chat.inline.intention.text");
    }

    @Nullable
    @Override
    public AnAction getClickAction() {
        // A new action is built on every call. It only forwards to onClick, which must be non-null
        // by the time the icon is clicked.
        return new AnAction() {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                onClick.run();
            }
        };
    }

    /**
     * Returning true marks the icon's click as a navigation action.
     */
    @Override
    public boolean isNavigateAction() {
        return true;
    }
}
