/*
 * Forwards Swing UIManager property changes, such as look-and-feel switches, to listeners
 * registered here. The lazily created singleton registers one bridging listener with UIManager in
 * its constructor. release clears the listeners, unregisters the bridge and drops the singleton,
 * so the next getInstance builds and registers a fresh one.
 */
package com.tencent.code.intel.manager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;

public class CopilotUIManager {
    /**
     * volatile makes double-checked locking publish a fully constructed instance to other threads.
     */
    private static volatile CopilotUIManager singleton;
    private final List<PropertyChangeListener> listeners = new ArrayList<>();
    private PropertyChangeListener propertyChangeListener;

    public static CopilotUIManager getInstance() {
        if (singleton == null) {
            synchronized (CopilotUIManager.class) {
                if (singleton == null) {
                    singleton = new CopilotUIManager();
                }
            }
        }
        return singleton;
    }

    public CopilotUIManager() {
        // The reference is kept so that release removes exactly this listener from UIManager.
        propertyChangeListener = this::handlePropertyChange;
        UIManager.addPropertyChangeListener(propertyChangeListener);
    }

    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        listeners.add(propertyChangeListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        listeners.remove(propertyChangeListener);
    }

    private void handlePropertyChange(PropertyChangeEvent evt) {
        for (PropertyChangeListener listener : listeners) {
            listener.propertyChange(evt);
        }
    }

    public void release() {
        listeners.clear();
        UIManager.removePropertyChangeListener(propertyChangeListener);
        singleton = null;
    }

}
