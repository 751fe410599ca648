// Stand-in for the host's action runtime: runs actions after their update, dispatches keys to shortcuts, builds menus from groups.
package standin;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionPromoter;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.keymap.KeymapManager;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

public final class Actions {
    private Actions() {
    }

    /** Updates the action; runs it if it stays enabled and visible. Says whether it ran. */
    public static boolean perform(AnAction action, DataContext context, String place, InputEvent input) {
        AnActionEvent event = AnActionEvent.createFromAnAction(action, input, place, context);
        // Only the update decides here; the host also holds back actions that are not dumb-aware
        // while it indexes.
        action.update(event);
        Presentation presentation = event.getPresentation();
        if (!presentation.isEnabled() || !presentation.isVisible()) {
            return false;
        }
        action.actionPerformed(event);
        return true;
    }

    /**
     * A key press: the actions registered on the focused component or its parents with this key come first, then those the keymap
     * binds to it; the plug-in's action promoters may move some to the front. The first that is enabled runs.
     */
    public static boolean dispatchKey(KeyStroke key, Component focus, DataContext context, InputEvent input) {
        List<AnAction> candidates = new ArrayList<>();
        for (Component c = focus; c != null; c = c.getParent()) {
            if (c instanceof JComponent component && component.getClientProperty(AnAction.COMPONENT_ACTIONS) instanceof List<?> list) {
                for (Object action : list) {
                    if (hasKey(((AnAction) action).getShortcutSet().getShortcuts(), key)) {
                        candidates.add((AnAction) action);
                    }
                }
            }
        }
        for (String id : KeymapManager.getInstance().getActiveKeymap().getActionIds(key)) {
            AnAction action = ActionManager.getInstance().getAction(id);
            if (action != null && !candidates.contains(action)) {
                candidates.add(action);
            }
        }
        for (ActionPromoter promoter : PluginXmlLoader.instances("actionPromoter", ActionPromoter.class)) {
            List<AnAction> promoted = promoter.promote(candidates, context);
            if (promoted != null && !promoted.isEmpty()) {
                List<AnAction> rest = new ArrayList<>(candidates);
                rest.removeAll(promoted);
                candidates = new ArrayList<>(promoted);
                candidates.addAll(rest);
            }
        }
        for (AnAction action : candidates) {
            if (perform(action, context, ActionPlaces.KEYBOARD_SHORTCUT, input)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasKey(Shortcut[] shortcuts, KeyStroke key) {
        for (Shortcut shortcut : shortcuts) {
            // Only the first keystroke is matched, so a two-stroke shortcut runs on its first key,
            // where the host waits for the second.
            if (shortcut instanceof KeyboardShortcut keyboard && key.equals(keyboard.getFirstKeyStroke())) {
                return true;
            }
        }
        return false;
    }

    /** A popup menu of the group's visible children; context null means the data context of the component it is shown on. */
    public static JPopupMenu popupMenu(ActionGroup group, String place, DataContext context) {
        JPopupMenu menu = new JPopupMenu();
        fill(menu, group, place, context, menu);
        return menu;
    }

    /** A menu of the group, refreshed from the actions' update each time it opens. */
    public static JMenu menu(ActionGroup group, String place, java.util.function.Supplier<DataContext> context) {
        JMenu menu = new JMenu(group.getTemplateText());
        menu.addMenuListener(new javax.swing.event.MenuListener() {
            @Override
            public void menuSelected(javax.swing.event.MenuEvent e) {
                menu.removeAll();
                fill(menu.getPopupMenu(), group, place, context.get(), menu);
            }

            @Override
            public void menuDeselected(javax.swing.event.MenuEvent e) {
            }

            @Override
            public void menuCanceled(javax.swing.event.MenuEvent e) {
            }
        });
        return menu;
    }

    private static void fill(JPopupMenu menu, ActionGroup group, String place, DataContext context, Component invoker) {
        DataContext ctx = context != null ? context : com.intellij.ide.DataManager.getInstance().getDataContext(invoker);
        for (AnAction child : group.getChildren(AnActionEvent.createFromAnAction(group, null, place, ctx))) {
            if (child instanceof Separator) {
                // Each separator is added as it comes, where the host drops separators at the ends
                // of a menu and repeated ones.
                menu.addSeparator();
                continue;
            }
            AnActionEvent event = AnActionEvent.createFromAnAction(child, null, place, ctx);
            child.update(event);
            if (!event.getPresentation().isVisible()) {
                continue;
            }
            if (child instanceof ActionGroup childGroup && childGroup.isPopup()) {
                JMenu sub = new JMenu(event.getPresentation().getText());
                // The submenu is filled now, once, while the host fills it each time it opens,
                // with fresh updates.
                fill(sub.getPopupMenu(), childGroup, place, ctx, invoker);
                menu.add(sub);
            } else if (child instanceof ActionGroup childGroup) {
                fill(menu, childGroup, place, ctx, invoker);
            } else {
                JMenuItem item = new JMenuItem(event.getPresentation().getText(), event.getPresentation().getIcon());
                item.setEnabled(event.getPresentation().isEnabled());
                item.addActionListener(e -> perform(child, ctx, place, null));
                menu.add(item);
            }
        }
    }
}
