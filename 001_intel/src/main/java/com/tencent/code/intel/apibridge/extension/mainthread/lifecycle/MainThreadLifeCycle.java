/*
 * Handles two readiness signals that arrive from the Node process over the RPC bridge, and passes
 * any other command to the base proxy. On "$onRPCReady" it installs the RPC map from the first two
 * arguments, signals that configuration is ready, replies, marks the project's RPC channel ready,
 * initializes the workspace over that channel and records telemetry. On "$onExtensionReady" it
 * pushes the current settings to the extension host, replies and records telemetry. Both replies
 * carry null.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.lifecycle;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.configuration.SettingService;
import com.tencent.code.intel.apibridge.extension.extension.configuration.ExtHostConfiguration;
import com.tencent.code.intel.apibridge.extension.extension.lifecycle.ExtHostLifeCycle;
import com.tencent.code.intel.apibridge.extension.extension.workspace.ExtHostWorkspace;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.apibridge.report.FusionTelemetryMeterEvent;
import com.tencent.code.intel.apibridge.report.FusionTelemetryMeterService;
import com.tencent.code.intel.apibridge.report.FusionTelemetrySpanService;
import com.tencent.code.intel.apibridge.report.model.Event;

import java.util.List;
import java.util.function.Consumer;

public class MainThreadLifeCycle extends MainThreadBaseProxy {
    public final String RPC_READY = "$onRPCReady";
    public final String EXT_READY = "$onExtensionReady";

    @Override
    public void handleReq(Project project, String command, List<Object> args, Consumer<Object> complete) {
        // Command strings are matched exactly, and unknown ones go to the base proxy's handling.
        switch (command) {
            case RPC_READY:
                setupRPCMap(project, args);
                ExtHostLifeCycle.onConfigReady(project);
                complete.accept(null);
                // The completion is issued before the channel is marked ready and before workspace
                // initialization runs on it.
                NodeRunner.getInstance(project).rpcChannelReady();
                ExtHostWorkspace.initializeWorkspace(project, NodeRunner.getInstance(project).getRpcChannel());
                reportRpcReady(project);
                break;
            case EXT_READY:
                // Settings content and key list are both read from the application-wide
                // SettingService at the moment the extension reports ready.
                ExtHostConfiguration.acceptConfigurationChanged(project, SettingService.getInstance().getSettingContent(), SettingService.getInstance().getKeyList());
                complete.accept(null);
                reportExtReady(project);
                break;
            default:
                super.handleReq(project, command, args, complete);
                break;
        }
    }

    private void setupRPCMap(Project project, List<Object> args) {
        // registry map
        if (args.size() < 2) {
            // skip parameter error
            return;
        }
        NodeRunner.getInstance(project).getRpcChannel().configRPCMap(args.get(0), args.get(1));
    }

    /**
     * The meter event records a load success, and the span log adds a readable marker for the same
     * moment.
     */
    private void reportRpcReady(Project project) {
        Event event = new Event();
        FusionTelemetryMeterService.getInstance(project).report(FusionTelemetryMeterEvent.NODE_EVENT_LOAD_SUCCESS, event);
        FusionTelemetrySpanService.getInstance(project).reportLog("RPC Ready");
    }

    private void reportExtReady(Project project) {
        Event event = new Event();
        FusionTelemetryMeterService.getInstance(project).report(FusionTelemetryMeterEvent.NODE_EVENT_EXTENSION_SUCCESS, event);
        FusionTelemetrySpanService.getInstance(project).reportLog("Extension Load Ready");
    }
}
