/*
 * Persists secrets as a string map in an XML state file and hands that map to the request
 * handlers. getState writes each entry as an Entry element with key and value attributes under a
 * Scores element, and loadState reads the same shape back. The map tells every open project about
 * a changed key on each put, but only once it is marked inited, so filling it from disk on first
 * load sends no notices.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.secretstate;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.tencent.code.intel.apibridge.extension.extension.secretstate.ExtHostSecretState;

import java.util.Hashtable;
import java.util.Map;

import org.jdom.Element;

@State(
        name = "SecretStorage",
        storages = @Storage("secret-storage.xml")
)
@Service
public final class SecretStorage implements PersistentStateComponent<Element> {
    private final SecretTable secrets = new SecretTable();

    @Override
    public Element getState() {
        Element root = new Element("MapStorage");

        Element mapElement = new Element("Scores");
        for (Map.Entry<String, String> entry : secrets.entrySet()) {
            Element entryElement = new Element("Entry");
            entryElement.setAttribute("key", entry.getKey());
            entryElement.setAttribute("value", entry.getValue());
            mapElement.addContent(entryElement);
        }
        root.addContent(mapElement);

        return root;
    }

    /**
     * Called by the platform when no saved file exists; it turns on change notices for the empty
     * table.
     */
    public void noStateLoaded() {
        this.secrets.inited = true;
    }

    @Override
    public void loadState(Element state) {
        Element mapElement = state.getChild("Scores");
        // A file without a Scores element leaves the table as it was.
        if (mapElement == null) {
            return;
        }

        secrets.clear();
        for (Element entryElement : mapElement.getChildren("Entry")) {
            String key = entryElement.getAttributeValue("key");
            String valueStr = entryElement.getAttributeValue("value");

            // Entries lacking either attribute are skipped rather than stored, since Hashtable
            // rejects null keys and values.
            if (key != null && valueStr != null) {
                secrets.put(key, valueStr);
            }
        }
        this.secrets.inited = true;
    }

    public static SecretStorage getInstance() {
        return ServiceManager.getService(SecretStorage.class);
    }

    public SecretTable getSecrets() {
        return secrets;
    }

    public static class SecretTable extends Hashtable<String, String> {
        /**
         * Starts false so that the loadState puts stay quiet; loadState or noStateLoaded sets it
         * to true.
         */
        public Boolean inited = false;

        @Override
        public String put(String key, String value) {
            try {
                return super.put(key, value);
            } finally {
                // Runs in finally, so the notice goes out after the write, and also when super.put
                // throws, for instance on a null key or value.
                if (inited) {
                    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
                        ExtHostSecretState.onDidChangePassword(project, key);
                    }
                }
            }
        }
    }
}
