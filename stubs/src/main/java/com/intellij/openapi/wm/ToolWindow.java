// Stand-in for the host API (com.intellij.openapi.wm.ToolWindow): only what the plug-in uses.
package com.intellij.openapi.wm;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * A tool window: a panel that shows the selected content of its content manager. Its factory fills it the first
 * time it is shown.
 */
public class ToolWindow {
    /** Client property under which a component that draws its own text (a web view) keeps a {@code Supplier<String>} of it. */
    public static final String TEXT_PROPERTY = "standin.text";

    /**
     * IntelliJ's ToolWindow is an interface; this stub is a concrete class that only its own
     * package can construct.
     */
    private final String id;
    private final Project project;
    private final ToolWindowManager manager;
    private final ToolWindowFactory factory;
    private final ContentManager contentManager = new ContentManager();
    private final JPanel component = new JPanel(new BorderLayout());
    private String stripeTitle;
    private Icon icon;
    private List<? extends AnAction> titleActions = new ArrayList<>();
    private boolean visible;
    private boolean active;
    private boolean contentCreated;

    ToolWindow(String id, Project project, ToolWindowManager manager, ToolWindowFactory factory) {
        this.id = id;
        this.project = project;
        this.manager = manager;
        this.factory = factory;
        this.stripeTitle = id;
        contentManager.addContentManagerListener(new ContentManagerListener() {
            @Override
            public void selectionChanged(ContentManagerEvent event) {
                showSelected();
            }
        });
    }

    private void showSelected() {
        component.removeAll();
        Content selected = contentManager.getSelectedContent();
        if (selected != null && selected.getComponent() != null) {
            component.add(selected.getComponent(), BorderLayout.CENTER);
        }
        component.revalidate();
        component.repaint();
    }

    public String getId() {
        return id;
    }

    public Project getProject() {
        return project;
    }

    public ContentManager getContentManager() {
        return contentManager;
    }

    public JComponent getComponent() {
        return component;
    }

    public String getStripeTitle() {
        return stripeTitle;
    }

    public void setStripeTitle(String stripeTitle) {
        this.stripeTitle = stripeTitle;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public List<? extends AnAction> getTitleActions() {
        return titleActions;
    }

    public void setTitleActions(List<? extends AnAction> actions) {
        this.titleActions = new ArrayList<>(actions);
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isActive() {
        return active;
    }

    public void show() {
        show(null);
    }

    public void show(Runnable runnable) {
        if (!contentCreated) {
            contentCreated = true;
            if (factory != null) {
                factory.createToolWindowContent(project, this);
            }
        }
        if (!visible) {
            visible = true;
            manager.fireStateChanged();
        }
        // The runnable runs at once on the calling thread, after the content is made and the
        // manager told, where IntelliJ may run it later.
        if (runnable != null) {
            runnable.run();
        }
    }

    public void activate(Runnable runnable) {
        show(null);
        if (!active) {
            manager.setActive(this);
        }
        if (runnable != null) {
            runnable.run();
        }
    }

    void setActiveFlag(boolean active) {
        this.active = active;
    }

    public void hide() {
        hide(null);
    }

    public void hide(Runnable runnable) {
        if (visible) {
            visible = false;
            active = false;
            manager.fireStateChanged();
        }
        if (runnable != null) {
            runnable.run();
        }
    }

    /** The text a user would read in the tool window, one line per label, field, button or list item. */
    public String getText() {
        // getText and TEXT_PROPERTY belong to this stub only; IntelliJ's ToolWindow has neither.
        StringBuilder out = new StringBuilder();
        appendText(component, out);
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    private static void appendText(Component c, StringBuilder out) {
        if (!c.isVisible()) {
            return;
        }
        String text = null;
        if (c instanceof JComponent jc && jc.getClientProperty(TEXT_PROPERTY) instanceof Supplier<?> supplier) {
            text = String.valueOf(((Supplier<Object>) supplier).get());
        } else if (c instanceof JLabel label) {
            text = label.getText();
        } else if (c instanceof AbstractButton button) {
            text = button.getText();
        } else if (c instanceof JTextComponent field) {
            text = field.getText();
        } else if (c instanceof EditorTextField field) {
            text = field.getText();
        } else if (c instanceof JList<?> list) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                items.append(i == 0 ? "" : "\n").append("- ").append(list.getModel().getElementAt(i));
            }
            text = items.toString();
        }
        if (text != null && !text.isBlank()) {
            out.append(text.strip()).append('\n');
        }
        if (c instanceof Container container && !(c instanceof JTextComponent) && !(c instanceof EditorTextField)) {
            for (Component child : container.getComponents()) {
                appendText(child, out);
            }
        }
    }
}
