// Stand-in for the host API (com.intellij.ide.DataManager): only what the plug-in uses.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

/** A component's data comes from the first DataProvider among it and its parents. */
public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public DataContext getDataContext(Component component) {
        return dataId -> {
            for (Component c = component; c != null; c = c.getParent()) {
                if (c instanceof DataProvider) {
                    Object data = ((DataProvider) c).getData(dataId);
                    if (data != null) {
                        return data;
                    }
                }
            }
            // every component lives in the launcher's main window, which gives the project, the editor and its file
            return standin.Launcher.getData(dataId);
        };
    }

    /** The context of the focused component, else of the active window. */
    public DataContext getDataContext() {
        KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Component owner = focusManager.getFocusOwner();
        return getDataContext(owner != null ? owner : focusManager.getActiveWindow());
    }
}
