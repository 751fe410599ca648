// Stand-in for the host API (com.intellij.openapi.actionSystem.ActionManager): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import com.intellij.openapi.util.ActionCallback;
import standin.Actions;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Actions and groups by id; the host's own menu groups that the plug-in adds to are registered empty. */
public class ActionManager {
    private static final ActionManager INSTANCE = new ActionManager();
    private final Map<String, AnAction> actions = new LinkedHashMap<>();

    private ActionManager() {
        for (String group : new String[]{"MainMenu", "EditorPopupMenu", "ProjectViewPopupMenu", "Vcs.MessageActionGroup", "Terminal.PopupMenu"}) {
            registerAction(group, new DefaultActionGroup(group, false));
        }
        for (String hostAction : new String[]{"SearchEverywhere", "ChooseRuntime"}) {
            registerAction(hostAction, new AnAction(hostAction) {
                @Override
                public void actionPerformed(AnActionEvent e) {
                    // Prints a line and opens nothing; in the IDE these ids name host actions that
                    // open their own dialogs or popups.
                    System.out.println("[host] " + hostAction + ": the stand-in host has no such dialog");
                }
            });
        }
        registerAction("RestartIde", new AnAction("RestartIde") {
            @Override
            public void actionPerformed(AnActionEvent e) {
                com.intellij.openapi.application.ApplicationManager.getApplication().restart();
            }
        });
    }

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public synchronized AnAction getAction(String id) {
        return actions.get(id);
    }

    public synchronized String getId(AnAction action) {
        for (Map.Entry<String, AnAction> entry : actions.entrySet()) {
            if (entry.getValue() == action) {
                return entry.getKey();
            }
        }
        return null;
    }

    public synchronized List<String> getActionIdList(String idPrefix) {
        List<String> ids = new ArrayList<>();
        for (String id : actions.keySet()) {
            if (id.startsWith(idPrefix)) {
                ids.add(id);
            }
        }
        return ids;
    }

    public synchronized void registerAction(String actionId, AnAction action) {
        if (actions.containsKey(actionId)) {
            throw new IllegalArgumentException("action with the id " + actionId + " is already registered");
        }
        actions.put(actionId, action);
    }

    public synchronized void unregisterAction(String actionId) {
        actions.remove(actionId);
    }

    /** Updates the action in the component's data context and runs it when enabled. */
    public ActionCallback tryToExecute(AnAction action, InputEvent inputEvent, Component contextComponent, String place,
                                       boolean now) {
        ActionCallback callback = new ActionCallback();
        Runnable run = () -> {
            if (Actions.perform(action, DataManager.getInstance().getDataContext(contextComponent), place, inputEvent)) {
                callback.setDone();
            } else {
                callback.setRejected();
            }
        };
        if (now) {
            run.run();
        } else {
            javax.swing.SwingUtilities.invokeLater(run);
        }
        return callback;
    }

    public ActionPopupMenu createActionPopupMenu(String place, ActionGroup group) {
        javax.swing.JPopupMenu menu = Actions.popupMenu(group, place, null);
        return () -> menu;
    }
}
