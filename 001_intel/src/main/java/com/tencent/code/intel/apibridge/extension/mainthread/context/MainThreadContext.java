/*
 * Keeps a string key/value context reported by the extension through $setContext and exposes it to
 * IDE code. The instance is looked up per project in the NodeRunner RPC channel's service
 * registry, under this class's simple name. Setting the plugin-prefixed "authenticated" key also
 * copies its boolean value into CopilotSettingsService's login flag.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.context;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.apibridge.util.FusionTextUtils;
import com.tencent.code.intel.impl.CopilotSettingsService;

import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public class MainThreadContext extends MainThreadBaseProxy {
    public final String SET_CONTEXT = "$setContext";
    private final HashMap<String, String> context = new HashMap<>();

    @Nullable
    public static MainThreadContext getInstance(Project project) {
        // Returns null when there is no project or no NodeRunner for it. The registry result is
        // cast, so the service must be registered under this simple name.
        if ( project == null || NodeRunner.getInstance(project) == null ) {
            return null;
        }
        return (MainThreadContext) NodeRunner.getInstance(project).getRpcChannel().getService(MainThreadContext.class.getSimpleName());
    }

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        switch ( name ) {
            case SET_CONTEXT:
                // A key and a value are both required; otherwise the request is answered with
                // false and nothing is stored.
                if ( args == null || args.size() < 2 ) {
                    complete.accept(false);
                    return;
                }
                String key = args.get(0).toString();
                context.put(key, args.get(1).toString());
                // Boolean.parseBoolean turns any text other than "true" (case-insensitive) into
                // false, which marks the user as logged out.
                if ( key.equals(FusionTextUtils.withPluginNamePrefix("authenticated", null)) ) {
                    CopilotSettingsService.getInstance().setLogin(Boolean.parseBoolean(args.get(1).toString()));
                }
                // 标识platform端收到通知result为true
                complete.accept(true);
                break;
            default:
                super.handleReq(project, name, args, complete);
        }
    }

    /**
     * Returns the live map rather than a copy, so callers see later $setContext updates.
     */
    public HashMap<String, String> getContext() {
        return context;
    }
}
