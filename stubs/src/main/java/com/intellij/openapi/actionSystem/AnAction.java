// Stand-in for the host API (com.intellij.openapi.actionSystem.AnAction): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public abstract class AnAction {
    /** Client property of a component under which the actions registered on it with a shortcut set are kept. */
    public static final String COMPONENT_ACTIONS = "standin.componentActions";
    private final Presentation templatePresentation = new Presentation();
    private ShortcutSet shortcutSet = new CustomShortcutSet(new Shortcut[0]);
    private boolean injectedContext;

    public AnAction() {
    }

    public AnAction(Icon icon) {
        this(null, null, icon);
    }

    public AnAction(String text) {
        this(text, null, null);
    }

    public AnAction(String text, String description, Icon icon) {
        templatePresentation.setText(text);
        templatePresentation.setDescription(description);
        templatePresentation.setIcon(icon);
    }

    public AnAction(Supplier<String> dynamicText, Icon icon) {
        // Reads the supplier once, so the text stays fixed; the platform keeps the supplier and
        // can read it again later.
        this(dynamicText.get(), null, icon);
    }

    public final Presentation getTemplatePresentation() {
        return templatePresentation;
    }

    public final String getTemplateText() {
        return templatePresentation.getText();
    }

    public ShortcutSet getShortcutSet() {
        return shortcutSet;
    }

    public final void setShortcutSet(ShortcutSet shortcutSet) {
        this.shortcutSet = shortcutSet;
    }

    public boolean isInInjectedContext() {
        return injectedContext;
    }

    public void setInjectedContext(boolean worksInInjected) {
        injectedContext = worksInInjected;
    }

    /** The action answers the given shortcuts while the focus is in the component, until parentDisposable is disposed. */
    @SuppressWarnings("unchecked")
    public final void registerCustomShortcutSet(ShortcutSet shortcutSet, JComponent component, Disposable parentDisposable) {
        setShortcutSet(shortcutSet);
        if (component == null) {
            return;
        }
        List<AnAction> actions = (List<AnAction>) component.getClientProperty(COMPONENT_ACTIONS);
        if (actions == null) {
            actions = new ArrayList<>();
            component.putClientProperty(COMPONENT_ACTIONS, actions);
        }
        actions.add(this);
        List<AnAction> registered = actions;
        if (parentDisposable != null) {
            Disposer.register(parentDisposable, () -> registered.remove(this));
        }
    }

    public boolean isDumbAware() {
        return this instanceof com.intellij.openapi.project.DumbAware;
    }

    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    public void update(AnActionEvent e) {
    }

    public abstract void actionPerformed(AnActionEvent e);

    @Override
    public String toString() {
        return String.valueOf(templatePresentation.getText());
    }
}
