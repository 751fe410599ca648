/*
 * Gutter icon for a code review comment on one editor line; clicking it runs the supplied
 * callback. Lombok @Data generates equals and hashCode from line and onClick, which the platform
 * uses to tell whether a gutter renderer changed.
 */
package com.tencent.code.intel.renderer;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.tencent.code.intel.action.base.BaseAnAction;
import com.tencent.code.intel.common.SdkIcons;

import javax.swing.Icon;

import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Data
public class CodeReviewCommentGutterIconRenderer extends GutterIconRenderer {
    private int line;
    private Runnable onClick;

    public CodeReviewCommentGutterIconRenderer(int line, Runnable onClick) {
        this.line = line;
        this.onClick = onClick;
    }

    @NotNull
    @Override
    public Icon getIcon() {
        return SdkIcons.COPILOT_CODE_REVIEW_COMMENT;
    }

    @Nullable
    @Override
    public String getTooltipText() {
        // An empty tooltip means hovering shows no text for this icon.
        return "";
    }

    @Nullable
    @Override
    public AnAction getClickAction() {
        // A fresh action is built on each call; it only forwards the click to onClick.
        return new BaseAnAction() {
            @Override
            public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
                onClick.run();
            }
        };
    }



    @Override
    public boolean isNavigateAction() {
        return true;
    }
}
