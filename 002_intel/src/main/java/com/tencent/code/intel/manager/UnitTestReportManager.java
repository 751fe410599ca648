/*
 * Sends unit-test reports and error logs to the language server off the calling thread. Both
 * static methods take a Supplier that is evaluated on the pooled thread, so the request is also
 * built in the background. The singleton holds no state, and neither static method uses it.
 */
package com.tencent.code.intel.manager;

import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestReportRpcRequest;

import java.util.function.Supplier;

public class UnitTestReportManager {

    private static volatile UnitTestReportManager singleton;

    public static UnitTestReportManager getInstance() {
        try {
            if (singleton == null) {
                synchronized (UnitTestReportManager.class) {
                    if (singleton == null) {
                        singleton = new UnitTestReportManager();
                    }
                }
            }
        } catch (Exception e) {
            LogManager.warn(UnitTestReportManager.class, e.toString());
        }
        return singleton;
    }

    public static void reportErrorLog(Supplier<UnitTestReportRpcRequest> supplier) {
        ThreadManager.getInstance().runThread(() -> {
            LspManager.getLsp().unitTestUploadError(supplier.get());
        });
    }

    public static void report(Supplier<UnitTestReportRpcRequest> supplier) {
        ThreadManager.getInstance().runThread(() -> {
            LspManager.getLsp().unitTestReport(supplier.get());
        });
    }


}
