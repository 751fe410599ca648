// Stand-in for the host API (com.intellij.ide.util.gotoByName.ChooseByNameModel): only what the plug-in uses.
package com.intellij.ide.util.gotoByName;

import javax.swing.ListCellRenderer;

/** What a "go to by name" popup lists and how it finds the elements of a name. */
public interface ChooseByNameModel {
    String getPromptText();

    String getNotInMessage();

    String getNotFoundMessage();

    String getCheckBoxName();

    boolean loadInitialCheckBoxState();

    void saveInitialCheckBoxState(boolean state);

    ListCellRenderer<?> getListCellRenderer();

    String[] getNames(boolean checkBoxState);

    Object[] getElementsByName(String name, boolean checkBoxState, String pattern);

    String getElementName(Object element);

    String[] getSeparators();

    String getFullName(Object element);

    String getHelpId();

    boolean willOpenEditor();

    boolean useMiddleMatching();
}
