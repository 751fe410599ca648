/*
 * A selection model that silently ignores selection requests touching indices registered as
 * disabled, leaving the current selection unchanged.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.render;

import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListSelectionModel;

public class GroupListSelectionModel extends DefaultListSelectionModel {

    private Set<Integer> disabledIndices = new HashSet<>();

    public void addDisabledIndex(int index) {
        disabledIndices.add(index);
    }

    @Override
    public void setSelectionInterval(int index0, int index1) {
        // Only the two endpoints are checked. With index 2 disabled, setSelectionInterval(1, 3)
        // still selects 1 through 3, while (2, 2) is ignored.
        if (!disabledIndices.contains(index0) && !disabledIndices.contains(index1)) {
            super.setSelectionInterval(index0, index1);
        }
    }

    @Override
    public void addSelectionInterval(int index0, int index1) {
        if (!disabledIndices.contains(index0) && !disabledIndices.contains(index1)) {
            super.addSelectionInterval(index0, index1);
        }
    }

    @Override
    public void setAnchorSelectionIndex(int anchorIndex) {
        if (!disabledIndices.contains(anchorIndex)) {
            super.setAnchorSelectionIndex(anchorIndex);
        }
    }

    @Override
    public void setLeadSelectionIndex(int leadIndex) {
        if (!disabledIndices.contains(leadIndex)) {
            super.setLeadSelectionIndex(leadIndex);
        }
    }

    /**
     * Returns the live set, so changes made through it take effect on the next selection request.
     */
    public Set<Integer> getDisabledIndices() {
        return disabledIndices;
    }
}
