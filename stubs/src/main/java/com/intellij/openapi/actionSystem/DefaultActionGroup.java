// Stand-in for the host API (com.intellij.openapi.actionSystem.DefaultActionGroup): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultActionGroup extends ActionGroup {
    private final List<AnAction> children = new CopyOnWriteArrayList<>();

    public DefaultActionGroup() {
    }

    public DefaultActionGroup(AnAction... actions) {
        this(Arrays.asList(actions));
    }

    public DefaultActionGroup(List<? extends AnAction> actions) {
        children.addAll(actions);
    }

    public DefaultActionGroup(String shortName, boolean popup) {
        super(shortName, popup);
    }

    public final void add(AnAction action) {
        add(action, Constraints.LAST);
    }

    /** Places the action first, last, or before or after the action with the constraint's id. */
    public final void add(AnAction action, Constraints constraint) {
        int index = children.size();
        if (constraint.anchor == Constraints.Anchor.FIRST) {
            index = 0;
        } else if (constraint.relativeToActionId != null) {
            AnAction relative = ActionManager.getInstance().getAction(constraint.relativeToActionId);
            int at = children.indexOf(relative);
            if (at >= 0) {
                index = constraint.anchor == Constraints.Anchor.BEFORE ? at : at + 1;
            }
        }
        // No duplicate check here, so adding an action twice lists it twice, while the host logs
        // an error.
        children.add(index, action);
    }

    public final void addAction(AnAction action) {
        add(action);
    }

    public final void addSeparator() {
        add(Separator.create());
    }

    public final void remove(AnAction action) {
        children.remove(action);
    }

    public final void removeAll() {
        children.clear();
    }

    public final boolean containsAction(AnAction action) {
        return children.contains(action);
    }

    public final AnAction[] getChildActionsOrStubs() {
        return children.toArray(new AnAction[0]);
    }

    @Override
    public AnAction[] getChildren(AnActionEvent e) {
        return getChildActionsOrStubs();
    }
}
