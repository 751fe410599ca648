// Stand-in for the host API (com.intellij.openapi.wm.StatusBar): only what the plug-in uses.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The status bar of a project: its widgets by id, shown left to right in {@link #getComponent()}. A widget with a
 * component is shown as it is; one with a text presentation is shown as a label that runs its click consumer.
 */
public class StatusBar {
    /**
     * Unlike IntelliJ, where StatusBar is an interface, this is a concrete class that only its own
     * package can create.
     */
    private final Map<String, StatusBarWidget> widgets = new LinkedHashMap<>();
    private final Map<String, JComponent> views = new LinkedHashMap<>();
    private final JPanel component = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));

    StatusBar() {
    }

    public JComponent getComponent() {
        return component;
    }

    public void addWidget(StatusBarWidget widget) {
        String id = widget.ID();
        removeWidget(id);
        synchronized (widgets) {
            widgets.put(id, widget);
            views.put(id, viewOf(widget));
        }
        component.add(views.get(id));
        widget.install(this);
        updateWidget(id);
    }

    public void addWidget(StatusBarWidget widget, Disposable parentDisposable) {
        addWidget(widget);
        Disposer.register(parentDisposable, () -> removeWidget(widget.ID()));
    }

    public void removeWidget(String id) {
        StatusBarWidget widget;
        JComponent view;
        synchronized (widgets) {
            widget = widgets.remove(id);
            view = views.remove(id);
        }
        if (view != null) {
            component.remove(view);
            component.revalidate();
            component.repaint();
        }
        if (widget != null) {
            Disposer.dispose(widget);
        }
    }

    public StatusBarWidget getWidget(String id) {
        synchronized (widgets) {
            return widgets.get(id);
        }
    }

    public List<String> getWidgetIds() {
        synchronized (widgets) {
            return new ArrayList<>(widgets.keySet());
        }
    }

    /** Redraws the widget from its presentation or component. */
    public void updateWidget(String id) {
        StatusBarWidget widget = getWidget(id);
        JComponent view;
        synchronized (widgets) {
            view = views.get(id);
        }
        if (widget == null || view == null) {
            return;
        }
        if (view instanceof JLabel label && widget.getPresentation() instanceof StatusBarWidget.TextPresentation text) {
            label.setText(text.getText());
            label.setToolTipText(text.getTooltipText());
        }
        view.revalidate();
        view.repaint();
    }

    /** The text the widget shows now (its presentation's text, or the labels of its component), with its tooltip in brackets. */
    public String getWidgetText(String id) {
        // Neither this method nor clickWidget is part of IntelliJ's StatusBar.
        JComponent view;
        synchronized (widgets) {
            view = views.get(id);
        }
        StringBuilder out = new StringBuilder();
        if (view != null) {
            appendLabels(view, out);
            String tip = view.getToolTipText();
            if (tip != null && !tip.isBlank()) {
                out.append('[').append(tip.strip()).append(']');
            }
        }
        return out.toString().trim();
    }

    /** Clicks the widget: runs its click consumer, or sends a click to its component. */
    public void clickWidget(String id) {
        JComponent view;
        synchronized (widgets) {
            view = views.get(id);
        }
        if (view == null) {
            return;
        }
        MouseEvent click = new MouseEvent(view, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false,
                MouseEvent.BUTTON1);
        for (java.awt.event.MouseListener listener : view.getMouseListeners()) {
            listener.mouseClicked(click);
        }
    }

    private static void appendLabels(Component c, StringBuilder out) {
        if (!c.isVisible()) {
            return;
        }
        if (c instanceof JLabel label && label.getText() != null && !label.getText().isBlank()) {
            out.append(label.getText().strip()).append(' ');
        }
        if (c instanceof java.awt.Container container) {
            for (Component child : container.getComponents()) {
                appendLabels(child, out);
            }
        }
    }

    private JComponent viewOf(StatusBarWidget widget) {
        if (widget instanceof CustomStatusBarWidget custom && custom.getComponent() != null) {
            return custom.getComponent();
        }
        // Any widget without its own component gets a label here, and only a TextPresentation ever
        // fills it in updateWidget, so icon presentations, which IntelliJ draws, show nothing.
        JLabel label = new JLabel();
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                StatusBarWidget.WidgetPresentation presentation = widget.getPresentation();
                if (presentation != null && presentation.getClickConsumer() != null) {
                    presentation.getClickConsumer().consume(e);
                }
            }
        });
        return label;
    }
}
