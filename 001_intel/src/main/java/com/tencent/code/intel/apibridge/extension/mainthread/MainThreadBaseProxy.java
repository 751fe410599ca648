/*
 * Default handler for requests from the extension host. getMethod returns the runtime subclass's
 * simple name, and handleReq answers any request name with null.
 */
package com.tencent.code.intel.apibridge.extension.mainthread;

import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.function.Consumer;

/**
 * Base class for all main thread proxies
 */
public class MainThreadBaseProxy {
    public String getMethod(){
        return this.getClass().getSimpleName();
    }

    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        complete.accept(null);
    }
}
