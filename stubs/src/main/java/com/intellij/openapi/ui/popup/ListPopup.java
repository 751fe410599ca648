// Stand-in for the host API (com.intellij.openapi.ui.popup.ListPopup): only what the plug-in uses.
package com.intellij.openapi.ui.popup;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/** A popup listing the values of a step; clicking one, pressing Enter on it, or {@link #select(int)} chooses it. */
public class ListPopup extends JBPopup {
    private final PopupStep<Object> step;
    private final JList<String> list;

    @SuppressWarnings("unchecked")
    ListPopup(PopupStep<?> step) {
        this((PopupStep<Object>) step, new JList<>(texts((PopupStep<Object>) step).toArray(new String[0])));
    }

    private ListPopup(PopupStep<Object> step, JList<String> list) {
        super(list, list, step.getTitle(), null, true, true);
        this.step = step;
        this.list = list;
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setSelectedIndex(0); // the first item is chosen by Enter until the arrows move the selection
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                select(list.locationToIndex(e.getPoint()));
            }
        });
        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    select(list.getSelectedIndex());
                }
            }
        });
    }

    private static List<String> texts(PopupStep<Object> step) {
        List<String> texts = new ArrayList<>();
        for (Object value : step.getValues()) {
            texts.add(step.getTextFor(value));
        }
        return texts;
    }

    /** The texts of the items, in order. */
    public List<String> getItemTexts() {
        return texts(step);
    }

    /** Chooses the item at the index; a final choice closes the popup. */
    public void select(int index) {
        if (index < 0 || index >= step.getValues().size() || isDisposed()) {
            return;
        }
        list.setSelectedIndex(index);
        PopupStep<?> next = step.onChosen(step.getValues().get(index), true);
        if (next == PopupStep.FINAL_CHOICE) {
            close(true);
        }
    }
}
