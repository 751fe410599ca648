/*
 * Keeps extension storage values as a string map persisted in an XML state file, and tells each
 * open project's node process when a value changes. getState and loadState write and read Entry
 * elements with key and value attributes under a state element. Reads go straight to the map,
 * while set stores under a name that may differ from the key reported in the change notice.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.storage;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.ProjectManager;
import com.tencent.code.intel.apibridge.extension.extension.storage.MainThreadStorage;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;

import java.util.Hashtable;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

@State(
        name = "MainThreadStorage",
        storages = @Storage("MainThreadStorage.xml")
)
@Service
public final class MainThreadStoragePersistState implements PersistentStateComponent<Element> {
    /**
     * Reassigned by noStateLoaded; the state methods and set hold this object's lock around it,
     * and get relies on Hashtable's own locking.
     */
    private Hashtable<String, String> state = new Hashtable<>();

    public static MainThreadStoragePersistState getInstance() {
        return ServiceManager.getService(MainThreadStoragePersistState.class);
    }

    @Override
    public synchronized @Nullable Element getState() {
        Element root = new Element("MapStorage");

        Element mapElement = new Element("state");
        for (Map.Entry<String, String> entry : state.entrySet()) {
            Element entryElement = new Element("Entry");
            entryElement.setAttribute("key", entry.getKey());
            entryElement.setAttribute("value", entry.getValue());
            mapElement.addContent(entryElement);
        }
        root.addContent(mapElement);

        return root;
    }

    /**
     * Called by the platform when no saved file exists; it starts from an empty map.
     */
    public synchronized void noStateLoaded() {
        state = new Hashtable<>();
    }

    @Override
    public synchronized void loadState(Element state) {
        Element mapElement = state.getChild("state");
        // A file without a state element leaves the current map as it is.
        if (mapElement == null) {
            return;
        }
        this.state.clear();
        for (Element entryElement : mapElement.getChildren("Entry")) {
            String key = entryElement.getAttributeValue("key");
            String valueStr = entryElement.getAttributeValue("value");

            // Entries missing either attribute are skipped, since Hashtable rejects null keys and
            // values.
            if (key != null && valueStr != null) {
                this.state.put(key, valueStr);
            }
        }
    }

    public String get(String key) {
        return state.get(key);
    }

    /**
     * Uses the key itself as the stored name, so the stored name and the reported key match.
     */
    public void set(String key, String value) {
        set(key, key, value);
    }

    /** Keeps the value under its stored name and tells the helpers of the key they set. */
    public void set(String storedName, String key, String value) {
        synchronized (this) {
            state.put(storedName, value);
        }
        // The notices are sent after the lock is released, one per open project, each on that
        // project's RPC channel and carrying the plain key rather than the stored name.
        for (var project : ProjectManager.getInstance().getOpenProjects()) {
            MainThreadStorage.onDidChangeValue(
                    NodeRunner.getInstance(project).getRpcChannel(),
                    key
            );
        }
    }
}
