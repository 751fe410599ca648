/*
 * Keeps the variables in a list sorted by start offset, then by end offset, and shifts or looks
 * them up with linear scans. The list itself is handed out by getAllVariable, which
 * replaceVariableToIdentifierHash can use in its back-to-front walk.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class VariableManagerImpl implements VariableManager {

    private List<Variable> variableList = new ArrayList<>();

    @Override
    public void addVariable(Variable variable) {
        // The list is sorted again after every add, so the order stays by start, then end,
        // whatever the order of the calls.
        variableList.add(variable);
        variableList.sort(Comparator.<Variable>comparingInt(Variable::getStartOffset)
                .thenComparingInt(Variable::getEndOffset));
    }

    @Override
    public void removeVariable(Variable variable) {
        // Removes every entry that equals the argument by AbstractVariable.equals (offsets,
        // payload, hash), not only the same instance.
        variableList.removeIf(variable::equals);
    }

    @Override
    public List<Variable> findVariablesByOffset(int offset) {
        List<Variable> affectedVariables = new ArrayList<>();
        for (Variable variable : variableList) {
            // Returns every variable whose end lies after the offset, including spans that start
            // before it. For example, offset 5 matches 3..7 and 8..10 but not 1..5.
            if (variable.getEndOffset() > offset) {
                affectedVariables.add(variable);
            }
        }
        return affectedVariables;
    }

    @Override
    public boolean contains(Class<?> variableClass) {
        return variableList.stream()
                .anyMatch(variable -> variable.getClass().equals(variableClass));
    }

    @Override
    public void updateOffsets(int startOffset, int delta) {
        for (Variable variable : variableList) {
            // Only variables that start at or after startOffset are moved, and the shift keeps
            // their length. A span that starts before startOffset is neither moved nor resized,
            // even if it covers that position.
            if (variable.getStartOffset() >= startOffset) {
                variable.setStartOffset(variable.getStartOffset() + delta);
                variable.setEndOffset(variable.getEndOffset() + delta);
            }
        }
    }

    @Override
    public void clear() {
        // Puts a new list in place instead of emptying the old one, so a list returned earlier by
        // getAllVariable still holds the old entries.
        variableList = new ArrayList<>();
    }

    @Override
    public int size() {
        return variableList.size();
    }

    @Override
    public List<Variable> getAllVariable() {
        // Returns the live list, not a copy. Callers who change it change the manager's state, and
        // sorting is not applied again.
        return variableList;
    }

}
