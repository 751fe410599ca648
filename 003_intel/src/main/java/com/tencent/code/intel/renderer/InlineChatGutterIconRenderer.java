/*
 * Gutter icon that starts inline chat for a line: the tooltip comes from the locale bundle and a
 * click runs the supplied callback. @Data supplies equals and hashCode over line and onClick,
 * which GutterIconRenderer declares abstract.
 */
package com.tencent.code.intel.renderer;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.tencent.code.intel.action.base.BaseAnAction;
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

    @Override
    public @NotNull Icon getIcon() {
        return SdkIcons.COPILOT_ACTIVATE_14;
    }

    @Nullable
    @Override
    public String getTooltipText() {
        return LocaleManager.get("ui.chat.inline.intention.text");
    }


    @Override
    public @Nullable AnAction getClickAction() {
        // Each call returns a fresh action that only runs onClick, so onClick must be set before
        // the icon is clicked.
        return new BaseAnAction() {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                onClick.run();
            }
        };
    }

    @Override
    public boolean isNavigateAction() {
        return true;
    }
}
