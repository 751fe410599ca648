/*
 * Holds fixed span names used by telemetry, each constant carrying its exported string.
 */
package com.tencent.code.intel.telemetry;

public class TelemetryConstant {
    public enum SPAN_NAME {
        // 补全接口调用
        COMPLETION_CLIENT("completion.client");

        public String name;

        SPAN_NAME(String name){
            this.name = name;
        }
    }
}
