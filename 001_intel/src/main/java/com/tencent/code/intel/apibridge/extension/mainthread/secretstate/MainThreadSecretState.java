/*
 * Answers secret requests from the extension side by reading, writing or removing entries in the
 * shared SecretStorage table, keyed by the first argument's string form. Each handled request ends
 * by calling complete: with the stored value for a get, and with null otherwise.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.secretstate;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.manager.LogManager;

import java.util.Dictionary;
import java.util.List;
import java.util.function.Consumer;

public class MainThreadSecretState extends MainThreadBaseProxy {
    private final String GET_PASSWORD = "$getPassword";
    private final String SET_PASSWORD = "$setPassword";
    private final String DELETE_PASSWORD = "$deletePassword";

    /**
     * Fetched once, when the handler is built, so writes land in the same table that SecretStorage
     * persists and whose put sends change notices.
     */
    private Dictionary<String, String> table = SecretStorage.getInstance().getSecrets();

    @Override
    public void handleReq(Project project, String name, List<Object> arg, Consumer<Object> complete) {
        try {
            switch (name) {
                case GET_PASSWORD:
                    complete.accept(table.get(arg.get(0).toString()));
                    break;
                case SET_PASSWORD: {
                    table.put(arg.get(0).toString(), arg.get(1).toString());
                    complete.accept(null);
                    break;
                }
                case DELETE_PASSWORD: {
                    table.remove(arg.get(0).toString());
                    complete.accept(null);
                    break;
                }
            }
        } catch (Exception e) {
            // A missing or null argument ends up here, and the caller still gets a null reply.
            LogManager.info(MainThreadSecretState.class, "err set secret state:" + e.getMessage());
            complete.accept(null);
        }
    }
}
