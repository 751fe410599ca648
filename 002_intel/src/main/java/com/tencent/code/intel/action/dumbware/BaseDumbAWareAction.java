/*
 * Base for actions that stay usable while the IDE is indexing; subclasses supply only the click
 * handler, a label supplier and an icon.
 */
package com.tencent.code.intel.action.dumbware;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.util.NlsActions;

import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 执行动作时不需要任何项目的相关索引
 * DumbAware.
 *
 */
public abstract class BaseDumbAWareAction extends DumbAwareAction  {

    public BaseDumbAWareAction(@NotNull Supplier<@NlsActions.ActionText String> dynamicText, @Nullable Icon icon) {
        super(dynamicText, icon);
    }

    /**
     * Runs update on the event dispatch thread, so subclass update methods may read Swing and
     * editor state directly.
     */
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }
}
