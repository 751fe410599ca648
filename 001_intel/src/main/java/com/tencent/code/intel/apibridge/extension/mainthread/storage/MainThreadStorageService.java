/*
 * Serves extension state requests by storing and fetching string values in
 * MainThreadStoragePersistState. A flag in the arguments picks global or per-project scope, and
 * stateKey turns that choice into the name the value is stored under. Requests with any other name
 * go to the base proxy.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.storage;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.manager.LogManager;

import java.util.List;
import java.util.function.Consumer;

public class MainThreadStorageService extends MainThreadBaseProxy {
    private static final String SET_EXTENSION_STATE = "$setExtensionState";
    private static final String GET_EXTENSION_STATE_RAW = "$getExtensionStateRaw";

    @Override
    public void handleReq(Project project, String name, List<Object> arg, Consumer<Object> complete) {
        switch (name) {
            // Arguments are the key, the value and the global flag, in that order.
            case SET_EXTENSION_STATE -> setExtensionState(project, arg, complete);
            case GET_EXTENSION_STATE_RAW -> getExtensionStateRaw(project, arg, complete);
            default -> super.handleReq(project, name, arg, complete);
        }
    }

    private void setExtensionState(Project project, List<Object> arg, Consumer<Object> complete) {
        try {
            // Too few arguments, like any exception such as a null entry, still gets a null reply.
            if (arg.size() < 3) {
                LogManager.warn(MainThreadStorageService.class, "setExtensionState args size < 3");
                complete.accept(null);
                return;
            }
            var key = arg.get(0).toString();
            var value = arg.get(1).toString();
            // Only a Boolean true selects global scope; any other value, including the string
            // "true", means workspace scope, and a null flag throws and gets a null reply.
            var isGlobal = arg.get(2).equals(true);
            // Example: key "k" in a project whose location hash is "h" is stored as "h/k", while
            // listeners are told of "k".
            MainThreadStoragePersistState.getInstance().set(stateKey(project, key, isGlobal), key, value);
            complete.accept(null);
        } catch (Exception e) {
            LogManager.warn(MainThreadStorageService.class, "setExtensionState error" + e.getMessage());
            complete.accept(null);
        }
    }


    private void getExtensionStateRaw(Project project, List<Object> arg, Consumer<Object> complete) {
        try {
            if (arg.size() < 2) {
                LogManager.warn(MainThreadStorageService.class, "getExtensionStateRaw args size < 2");
                complete.accept(null);
                return;
            }
            var key = arg.get(0).toString();
            // Arguments are the key and the global flag, read the same way as for a set.
            var isGlobal = arg.get(1).equals(true);
            String value = MainThreadStoragePersistState.getInstance().get(stateKey(project, key, isGlobal));
            // The value is null when nothing is stored under the scoped name, so a missing entry
            // and a failure give the caller the same reply.
            complete.accept(value);
        } catch (Exception e) {
            LogManager.warn(MainThreadStorageService.class, "getExtensionStateRaw args error" + e.getMessage());
            complete.accept(null);
        }
    }

    /** A global value is kept under its key; a workspace value under its key within the project. */
    private static String stateKey(Project project, String key, boolean isGlobal) {
        return isGlobal ? key : project.getLocationHash() + "/" + key;
    }
}
