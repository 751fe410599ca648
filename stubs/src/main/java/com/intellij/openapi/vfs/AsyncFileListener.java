// Stand-in for the host API (com.intellij.openapi.vfs.AsyncFileListener): only what the plug-in uses.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.util.List;

public interface AsyncFileListener {
    /** Called before the events are applied; the applier returned, if any, is told before and after. */
    ChangeApplier prepareChange(List<? extends VFileEvent> events);

    interface ChangeApplier {
        default void beforeVfsChange() {
        }

        default void afterVfsChange() {
        }
    }
}
