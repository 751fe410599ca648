/*
 * Sends log reports to a remote collector as JSON over HTTP POST, one at a time on a single
 * background thread. getInstance returns one shared instance, created lazily through the Inner
 * holder class. report is gated by ProductService.isGFAuth(), builds the payload inside the worker
 * and ignores every failure. release shuts the worker down, and after that execute rejects new
 * tasks with RejectedExecutionException, which report catches and ignores.
 */
package com.tencent.code.intel.manager;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.application.ApplicationInfo;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.CredentialUtils;
import com.tencent.code.intel.util.PluginUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import lombok.Data;
import lombok.EqualsAndHashCode;

public class ZhiYanReportManager {
    /**
     * Each constant sends the string passed to it, not its own name. Example: MIDDLE sends
     * "ERROR".
     */
    public enum LEVEL {
        HIGH("WARN"),
        MIDDLE("ERROR"),
        LOW("EXCEPTION");

        LEVEL(String level) {
            this.level = level;
        }

        private final String level;

        public String getLevel() {
            return level;
        }
    }

    private static final String HOST = "https://logs.example/collect";
    private static final String TOPIC = "YOUR_TOPIC_ID";

    private ExecutorService reportExecutor = null;

    private ZhiYanReportManager() {
        // A single thread keeps reports in submission order and never sends two at once.
        reportExecutor = Executors.newSingleThreadExecutor();
    }

    public static ZhiYanReportManager getInstance() {
        return Inner.INSTANCE;
    }

    /**
     * 上报日志
     *
     * @param level 日志级别
     * @param des   上报内容
     */
    public void report(LEVEL level, String des) {
        if (!ProductService.getInstance().isGFAuth()) {
            return;
        }
        if (reportExecutor != null) {
            // Payload shape: {topic, data:[{timestamp, message:{level, content:{content, username,
            // ide_name, ide_version, plugin_version}}}]}. The timestamp is taken when the task
            // runs, not when report was called.
            try {
            reportExecutor.execute(() -> {
                JSONObject params = new JSONObject();

                try {
                    params.put("topic", TOPIC);
                    JSONArray dataArray = new JSONArray();
                    JSONObject data = new JSONObject();
                    JSONObject message = new JSONObject();
                    JSONObject content = new JSONObject();
                    dataArray.add(data);
                    params.put("data", dataArray);
                    data.put("timestamp", System.currentTimeMillis());
                    data.put("message", message);

                    message.put("level", level.getLevel());
                    message.put("content", content);
                    content.put("content", des);
                    content.put("username", CredentialUtils.getName());
                    content.put("ide_name", ApplicationInfo.getInstance().getVersionName());
                    content.put("ide_version", ApplicationInfo.getInstance().getApiVersion());
                    content.put("plugin_version", PluginUtils.version());

                    String report = params.toJSONString();
                    Result result = CopilotHttpManager.httpPost(HOST, "application/json", report, Result.class);
                    // A null result would throw here, and that exception is swallowed by the catch
                    // below along with any network error.
                    LogManager.info(ZhiYanReportManager.class, " report:" + report + " result:" + result.toString());
                } catch (Exception e) {
                    // 上报失败时忽略
                }
            });
            } catch (RejectedExecutionException e) {
                // 已释放后不再上报，忽略
            }
        }

    }

    public void release() {
        if (reportExecutor != null) {
            reportExecutor.shutdown();
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    private static class Result extends BaseBean {
        int code;
        String msg;
    }

    /**
     * The holder class defers creating the executor until the first getInstance call, and the
     * JVM's class-initialization rules make that creation thread-safe.
     */
    private static class Inner {
        private static final ZhiYanReportManager INSTANCE = new ZhiYanReportManager();
    }
}
