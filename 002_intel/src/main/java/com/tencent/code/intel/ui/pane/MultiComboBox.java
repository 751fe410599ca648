/*
 * A drop-down list where several items can be ticked. The box shows the ticked items, or the
 * placeholder when there are none, and reports every change of the selection to onResult.
 */
package com.tencent.code.intel.ui.pane;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class MultiComboBox extends JPanel {

    private final String placeholder;

    private final List<JCheckBoxMenuItem> items = new ArrayList<>();

    private final JButton box;

    private Consumer<String[]> onResult;

    public MultiComboBox(String[] values, String placeholder) {
        super(new BorderLayout());
        this.placeholder = placeholder;
        JPopupMenu popup = new JPopupMenu();
        for (String value : values) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(value);
            // the list stays open while items are ticked
            item.putClientProperty("CheckBoxMenuItem.doNotCloseOnMouseClick", true);
            item.addActionListener(e -> selectionChanged());
            items.add(item);
            popup.add(item);
        }
        box = new JButton(placeholder);
        box.addActionListener(e -> popup.show(box, 0, box.getHeight()));
        add(box, BorderLayout.CENTER);
    }

    public String[] getSelectedValues() {
        return items.stream().filter(JCheckBoxMenuItem::isSelected).map(JCheckBoxMenuItem::getText).toArray(String[]::new);
    }

    /**
     * Ticks exactly the given values; null clears the selection.
     */
    public void setSelectValues(String[] values) {
        List<String> selected = values == null ? List.of() : Arrays.asList(values);
        for (JCheckBoxMenuItem item : items) {
            item.setSelected(selected.contains(item.getText()));
        }
        selectionChanged();
    }

    public void setOnResult(Consumer<String[]> onResult) {
        this.onResult = onResult;
    }

    private void selectionChanged() {
        String[] selected = getSelectedValues();
        box.setText(selected.length == 0 ? placeholder : String.join(", ", selected));
        if (onResult != null) {
            onResult.accept(selected);
        }
    }
}
