/*
 * Keeps the variables of the chat input (such as "#file") in step with the text: text typed before
 * a variable moves it, a variable is deleted as a whole when any part of it is deleted, and one
 * that is typed into stops being a variable.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer;

import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.VariableManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class VariableDocumentFilter extends DocumentFilter {

    private final VariableManager variableManager;

    public VariableDocumentFilter(ChatTextarea chatTextarea, VariableManager variableManager) {
        this.variableManager = variableManager;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        if (text == null || text.isEmpty()) {
            return;
        }
        dropVariablesAround(offset);
        variableManager.updateOffsets(offset, text.length());
        super.insertString(fb, offset, text, attr);
    }

    @Override
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        int[] range = widenOverVariables(offset, offset + length);
        super.remove(fb, range[0], range[1] - range[0]);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        int start = offset;
        int end = offset + length;
        if (length > 0) {
            int[] range = widenOverVariables(start, end);
            start = range[0];
            end = range[1];
        } else {
            dropVariablesAround(offset);
        }
        int inserted = text == null ? 0 : text.length();
        variableManager.updateOffsets(start, inserted);
        super.replace(fb, start, end - start, text, attrs);
    }

    /**
     * Widens the range [start, end) over every variable it touches, forgets those variables, moves
     * the later ones back by the widened length and returns the widened range.
     */
    private int[] widenOverVariables(int start, int end) {
        List<Variable> touched = new ArrayList<>();
        for (Variable variable : variableManager.getAllVariable()) {
            if (variable.getStartOffset() < end && variable.getEndOffset() > start) {
                touched.add(variable);
                start = Math.min(start, variable.getStartOffset());
                end = Math.max(end, variable.getEndOffset());
            }
        }
        touched.forEach(variableManager::removeVariable);
        variableManager.updateOffsets(end, start - end);
        return new int[]{start, end};
    }

    /**
     * A variable with text typed strictly inside it is no longer a variable.
     */
    private void dropVariablesAround(int offset) {
        List<Variable> broken = new ArrayList<>();
        for (Variable variable : variableManager.getAllVariable()) {
            if (variable.getStartOffset() < offset && offset < variable.getEndOffset()) {
                broken.add(variable);
            }
        }
        broken.forEach(variableManager::removeVariable);
    }
}
