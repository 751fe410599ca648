/*
 * Base for the rating toggles that keeps its selected flag in a field instead of deriving it from
 * the event. setSelected stores the new state. Turning on runs the registered listeners first and
 * then the subclass's onSelected. Turning off only refreshes the icon. Any exclusivity between
 * sibling toggles must come from listeners added through addSelectedListener.
 */
package com.tencent.code.intel.action.chat.answer.rating;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public abstract class MutuallyExclusiveToggleAction extends ToggleAction {

    private boolean isSelected;

    /**
     * Listeners run in registration order, and the Void each one returns is ignored. Adding the
     * same listener twice makes it run twice.
     */
    private List<Function<AnActionEvent, Void>> selectedListeners = new ArrayList<>();


    public MutuallyExclusiveToggleAction(String text, String description, Icon icon, boolean isSelected) {
        super(text, description, icon);
        this.isSelected = isSelected;
    }

    public abstract void onSelected();

    public abstract void updateIcon(AnActionEvent e);

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
        return isSelected;
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
        this.isSelected = state;
        // Deselecting skips both the listeners and onSelected, so a rating being cleared reaches
        // no ISelect callback.
        if (state) {
            notifySelectedListeners(e);
            onSelected();
        }
        // Runs for both states, so the icon always matches the flag just stored.
        updateIcon(e);
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void addSelectedListener(Function<AnActionEvent, Void> listener){
        selectedListeners.add(listener);
    }

    private void notifySelectedListeners(AnActionEvent e){
        for(Function<AnActionEvent, Void> listener : selectedListeners){
            listener.apply(e);
        }
    }

}
