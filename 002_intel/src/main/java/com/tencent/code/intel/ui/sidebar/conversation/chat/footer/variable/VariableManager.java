/*
 * Keeps the set of variables placed in one input, moves their offsets when text is edited, and
 * looks them up by position or by class.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable;

import java.util.List;

public interface VariableManager {
    void addVariable(Variable variable);
    void removeVariable(Variable variable);
    /**
     * The second argument is named depth here, but VariableManagerImpl uses it as the amount to
     * shift.
     */
    void updateOffsets(int modifyStart, int depth);
    void clear();
    int size();
    List<Variable> getAllVariable();
    List<Variable> findVariablesByOffset(int offset);
    boolean contains(Class<?> variableClass);
}
