/*
 * Draws a gutter icon on an editor line for a next-edit suggestion, with a localized tooltip and a
 * click handler. A click runs the given callback when there is one; otherwise it opens the
 * renderer's action group as a popup at the mouse position inside the editor. The action group is
 * built once in the constructor and shared by the right-click menu and that fallback popup.
 */
package com.tencent.code.intel.apibridge.Decoration;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.tencent.code.intel.action.base.BaseAnAction;
import com.tencent.code.intel.manager.LocaleManager;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import lombok.EqualsAndHashCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lombok builds equals and hashCode from every field, skipping super. The platform compares gutter
 * renderers to decide whether an icon changed, so two renderers holding different Runnable or
 * Editor instances compare unequal.
 */
@EqualsAndHashCode(callSuper = false)
public class NesGutterIconRender extends GutterIconRenderer {

    private int line;
    private Runnable onClick;
    private Editor editor;
    /**
     * The same group instance is returned for right-click menus and used for the click popup.
     */
    private DefaultActionGroup actionGroup;
    private Icon icon;

    public NesGutterIconRender(Editor editor, int line, Icon icon, Runnable onClick) {
        this.line = line;
        this.onClick = onClick;
        this.editor = editor;
        this.icon = icon;

        // 创建选项列表
        List<AnAction> actions = new ArrayList<>();


        // 创建动作组
        actionGroup = new DefaultActionGroup(actions);
    }

    @Override
    public @NotNull Icon getIcon() {
        return this.icon;
    }

    @Override
    public @Nullable String getTooltipText() {
        // The tooltip text is looked up through LocaleManager on each request, not cached.
        return LocaleManager.get("gf_copilot_next_edit_suggestion", "");
    }

    @Override
    public @Nullable ActionGroup getPopupMenuActions() {
        return this.actionGroup;
    }

    @Override
    public @Nullable AnAction getClickAction() {
        // A fresh action is created on each call, and it reads onClick and the other fields when
        // it runs.
        return new BaseAnAction() {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {

                // A null callback selects the popup-menu path instead.
                if (onClick != null) {
                    onClick.run();
                } else {
                    ActionManager actionManager = ActionManager.getInstance();
                    ActionPopupMenu popupMenu = actionManager.createActionPopupMenu("popup", actionGroup);
                    PointerInfo pointerInfo = MouseInfo.getPointerInfo();
                    // getPointerInfo returns null when no mouse is available, and then the click
                    // shows nothing.
                    if (pointerInfo != null) {
                        // 获取鼠标的屏幕位置
                        Point pointer = pointerInfo.getLocation();
                        // Converts the screen point in place into editor-component coordinates,
                        // since show() takes positions relative to its invoker; a pointer at
                        // screen (500,300) over a component at screen (100,100) becomes (400,200).
                        SwingUtilities.convertPointFromScreen(pointer, editor.getComponent());

                        // 显示菜单
                        popupMenu.getComponent().show(editor.getComponent(), pointer.x, pointer.y);
                    }
                }
            }
        };
    }

    @Override
    public boolean isNavigateAction() {
        // True marks the icon as navigation-style, so the platform shows a hand cursor over it.
        return true;
    }
}
