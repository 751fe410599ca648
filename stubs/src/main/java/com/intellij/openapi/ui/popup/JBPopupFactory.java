// Stand-in for the host API (com.intellij.openapi.ui.popup.JBPopupFactory): only what the plug-in uses.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Separator;
import standin.Actions;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

public class JBPopupFactory {
    private static final JBPopupFactory INSTANCE = new JBPopupFactory();

    /**
     * IntelliJ's enum also has NUMBERING, ALPHA_NUMBERING and MNEMONICS; this stub has only
     * SPEEDSEARCH.
     */
    public enum ActionSelectionAid {
        SPEEDSEARCH
    }

    public static JBPopupFactory getInstance() {
        return INSTANCE;
    }

    public ComponentPopupBuilder createComponentPopupBuilder(JComponent content, JComponent preferableFocusComponent) {
        return new ComponentPopupBuilder(content, preferableFocusComponent);
    }

    public ListPopup createListPopup(PopupStep<?> step) {
        return new ListPopup(step);
    }

    /** A list of the group's visible actions (nested groups flattened); choosing one runs it in the data context. */
    public ListPopup createActionGroupPopup(String title, ActionGroup group, DataContext dataContext,
                                            ActionSelectionAid aid, boolean showDisabledActions) {
        // The aid argument is ignored in this stub, whereas IntelliJ uses it to number the items,
        // add mnemonics or turn on speed search.
        String place = ActionPlaces.MENU_POPUP;
        List<AnAction> actions = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        collect(group, dataContext, place, showDisabledActions, actions, texts);
        return new ListPopup(new PopupStep<AnAction>() {
            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public List<AnAction> getValues() {
                return actions;
            }

            @Override
            public String getTextFor(AnAction value) {
                return texts.get(actions.indexOf(value));
            }

            @Override
            public PopupStep<?> onChosen(AnAction selectedValue, boolean finalChoice) {
                Actions.perform(selectedValue, dataContext, place, null);
                return FINAL_CHOICE;
            }
        });
    }

    private static void collect(ActionGroup group, DataContext context, String place, boolean showDisabled,
                                List<AnAction> actions, List<String> texts) {
        for (AnAction child : group.getChildren(AnActionEvent.createFromAnAction(group, null, place, context))) {
            if (child == null || child instanceof Separator) {
                continue;
            }
            if (child instanceof ActionGroup childGroup) {
                // IntelliJ shows a nested group as a submenu, but this stub splices its actions
                // into the one flat list.
                collect(childGroup, context, place, showDisabled, actions, texts);
                continue;
            }
            AnActionEvent event = AnActionEvent.createFromAnAction(child, null, place, context);
            child.update(event);
            if (event.getPresentation().isVisible() && (showDisabled || event.getPresentation().isEnabled())
                    && !actions.contains(child)) {
                actions.add(child);
                texts.add(event.getPresentation().getText());
            }
        }
    }
}
