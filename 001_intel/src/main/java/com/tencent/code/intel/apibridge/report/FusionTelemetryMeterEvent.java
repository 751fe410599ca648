/*
 * Event code strings passed as eventName to FusionTelemetryMeterService.report, covering the Node
 * process load stages and the webview creation and page load stages.
 */
package com.tencent.code.intel.apibridge.report;

public class FusionTelemetryMeterEvent {

    /**
     * Sent by NodeProjectService when its runner is first started.
     */
    public static String NODE_EVENT_LOAD_START = "node_event_load_start";
    public static String NODE_EVENT_LOAD_SUCCESS = "node_event_load_success";
    public static String NODE_EVENT_EXTENSION_SUCCESS = "node_event_extension_success";

    public static String WEB_EVENT_WILL_CREATE_WEBVIEW = "web_event_will_create_webview";
    public static String WEB_EVENT_SET_HTML = "web_event_set_html";
    public static String WEB_EVENT_LOAD_BEGIN = "web_event_load_begin";
    public static String WEB_EVENT_LOAD_END = "web_event_load_end";

}
