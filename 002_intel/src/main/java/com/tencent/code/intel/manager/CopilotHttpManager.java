/*
 * Runs a device-authorization sign-in and a chat request over HTTP POST. Sign-in fetches a device
 * code, then polls the token endpoint at the server-given interval inside a cancellable IDE
 * progress task until an access token arrives, the device code expires or the user cancels. The callback variants make the
 * same requests on a worker thread and report through ObjectCallback. Every request goes through
 * httpPost, which sends the body as UTF-8, reads the whole response as a string and parses it with
 * fastjson2 into AuthCodeBean, AccessTokenBean or ChatRpcResponse.ChatBean.
 */
package com.tencent.code.intel.manager;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.response.Rpc.ChatRpcResponse;
import com.tencent.code.intel.callback.ObjectCallback;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopilotHttpManager {
    private static final String AUTH_CODE_URL = "https://code.example/oauth/device/code";
    private static final String AUTH_DEVICE_URL = "https://code.example/oauth/device";
    private static final String AUTH_DEVICE_TOKEN_URL = "https://code.example/oauth/device/token";
    private static final String CHAT_URL_TEST = "https://test.code.example/search/code_generation/api/engines/starchat/infer";

    /**
     * Fetches the device code inside a cancellable progress task. An IOException from the request,
     * or any other failure, gives null. A ProcessCanceledException is rethrown so that the
     * cancellation reaches the caller.
     */
    private static AuthCodeBean initiateSignIn(@NotNull Project project, String clientId) throws ProcessCanceledException {
        try {
            String title = LocaleManager.get("get_device_code");
            Task.WithResult<AuthCodeBean, Exception> request = new Task.WithResult<>(project, title, true) {
                @Override
                protected AuthCodeBean compute(@NotNull ProgressIndicator indicator) {
                    try {
                        return getAuthCode(clientId);
                    } catch (IOException e) {
                        return null;
                    }
                }
            };
            return ProgressManager.getInstance().run(request);
        } catch (Exception e) {
            if (e instanceof ProcessCanceledException) {
                throw (ProcessCanceledException) e;
            }
            return null;
        }
    }

    /**
     * Shows the user code in the progress text and polls for the token until it arrives, the code
     * expires or the task is cancelled. Any exception thrown by the task, cancellation included, becomes a null
     * result here.
     */
    @Nullable
    private static AccessTokenBean confirmSignIn(@Nullable Project project, String clientId, @NotNull AuthCodeBean authCodeBean) {
        try {
            String title = LocaleManager.get("get_auth");

            Task.WithResult<AccessTokenBean, Exception> perform = new Task.WithResult<>(project, title, true) {
                @Override
                protected AccessTokenBean compute(@NotNull ProgressIndicator indicator) {
                    indicator.setText2(LocaleManager.get("input_device_code_in_verify_url", authCodeBean.getUser_code()));
                    return awaitWithCheckCanceled(clientId, authCodeBean, indicator);
                }
            };


            return ProgressManager.getInstance().run(perform);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Polls until a response carries a non-empty access_token. It returns null at once when the
     * indicator is null or cancelled, the thread is interrupted or the device code has expired. A failed request, including one whose response has no
     * access_token, is only logged and retried, so it does not end the loop.
     */
    private static AccessTokenBean awaitWithCheckCanceled(String clientId, AuthCodeBean authCodeBean, @Nullable ProgressIndicator indicator) {
        long deadline = System.currentTimeMillis() + authCodeBean.getExpires_in() * 1000;
        for (; ; ) {
            if (indicator == null || indicator.isCanceled() || Thread.currentThread().isInterrupted()) {
                return null;
            }
            if (authCodeBean.getExpires_in() > 0 && System.currentTimeMillis() > deadline) {
                return null;
            }
            boolean isOver = false;
            int sleepTime = 10000;

            // The wait is the server interval in seconds plus one second, so "5" gives 6000 ms. A
            // missing or empty interval keeps the 10000 ms default, and so does anything over 30 s: "30"
            // gives 31000, which is replaced by 10000.
            if (authCodeBean.getInterval() != null && !authCodeBean.getInterval().isEmpty()) {
                sleepTime = Integer.parseInt(authCodeBean.getInterval()) * 1000 + 1000;
            }
            if (sleepTime > 30 * 1000) {
                sleepTime = 10000;
            }
            try {
                // Throws ProcessCanceledException when the user cancels, and the catch below turns
                // that into a null result.
                ProgressIndicatorUtils.checkCancelledEvenWithPCEDisabled(indicator);
                AccessTokenBean accessTokenBean = CopilotHttpManager.getAccessToken(clientId, authCodeBean.getDevice_code());
                if (accessTokenBean != null) {
                    if (!accessTokenBean.getAccess_token().isEmpty()) {
                        // Setting isOver keeps the finally block from sleeping before the token is
                        // returned.
                        isOver = true;
                        return accessTokenBean;
                    }
                }
            } catch (Exception e) {
                if (e instanceof ProcessCanceledException) {
                    isOver = true;
                    return null;
                } else {
                    LogManager.info(CopilotHttpManager.class, e.toString());
                }
            } finally {
                // Every unsuccessful attempt, including a thrown request error, waits sleepTime
                // before the next poll. An interrupt is logged and restored, which ends the loop.
                if (!isOver) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException interruptedException) {
                        LogManager.info(CopilotHttpManager.class, interruptedException.toString());
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    /**
     * 获取认证码
     */
    public static void getAuthCode(String clientId, ObjectCallback<AuthCodeBean> callback) {
        // The blocking request runs off the calling thread. A non-null callback receives null when
        // the request threw IOException.
        ThreadManager.getInstance().runThread(() -> {
            AuthCodeBean authCodeBean = null;
            try {
                authCodeBean = CopilotHttpManager.getAuthCode(clientId);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onResult(authCodeBean);
            }
        });
    }

    public static AuthCodeBean getAuthCode(String clientId) throws IOException {
        // Form-encoded body, with clientId appended as is.
        String requestBody = "client_id=" + clientId;
        return (AuthCodeBean) httpPost(AUTH_CODE_URL, requestBody, AuthCodeBean.class);
    }

    /**
     * 获取令牌
     */
    public static void getAccessToken(String clientId, String deviceCode, ObjectCallback<AccessTokenBean> callback) {
        // Same pattern as the auth-code variant: the callback gets null when the token request
        // threw IOException.
        ThreadManager.getInstance().runThread(() -> {
            AccessTokenBean accessTokenBean = null;
            try {
                accessTokenBean = CopilotHttpManager.getAccessToken(clientId, deviceCode);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onResult(accessTokenBean);
            }
        });
    }

    public static ChatRpcResponse.ChatBean getChat(String content) throws IOException {

        // Builds {"max_tokens":512,"messages":[{"role":"user","content":content}]}, a single user
        // turn capped at 512 tokens. The full body, including the content, is logged before it is
        // sent.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject message = new JSONObject();
        message.put("role", "user");
        message.put("content", content);
        jsonArray.add(message);
        jsonObject.put("max_tokens", 512);
        jsonObject.put("messages", jsonArray);
        String requestBody = jsonObject.toJSONString();
        LogManager.info(CopilotHttpManager.class, "requestBody:" + requestBody);
        return (ChatRpcResponse.ChatBean) CopilotHttpManager.httpPost(CHAT_URL_TEST, requestBody, ChatRpcResponse.ChatBean.class);
    }

    public static AccessTokenBean getAccessToken(String clientId, String deviceCode) throws IOException {
        // Exchanges the device_code from AuthCodeBean under the device-code grant type.
        // awaitWithCheckCanceled repeats this call until the response holds a non-empty
        // access_token or the device code expires.
        String requestBody = "client_id=" + clientId + "&device_code=" + deviceCode + "&grant_type=urn:ietf:params:oauth:grant-type:device_code";
        return (AccessTokenBean) httpPost(AUTH_DEVICE_TOKEN_URL, requestBody, AccessTokenBean.class);
    }

    private static <T> T httpPost(String url, String requestBody, Type type) throws IOException {
        return httpPost(url
                , "application/x-www-form-urlencoded", requestBody, type);
    }

    /**
     * Creates a default client for each call and posts the UTF-8 body with the given content type.
     * It reads the entire response into a string and parses it into type whatever the HTTP status.
     * The unchecked cast to T relies on type matching T at the call site. IOException from execute
     * or from reading propagates, and only a failure while closing is swallowed.
     */
    @SuppressWarnings("unchecked")
    public static <T> T httpPost(String url, String contentType, String requestBody, Type type) throws IOException {
        CloseableHttpClient httpclient = HttpClients.createDefault();
        HttpPost httpPostRequest = new HttpPost(url);
        StringEntity entity = new StringEntity(requestBody, StandardCharsets.UTF_8);
        entity.setContentType(contentType);
        httpPostRequest.setEntity(entity);
        LogManager.info(CopilotHttpManager.class, "entity:" + entity);

        CloseableHttpResponse response = null;
        try {
            response = httpclient.execute(httpPostRequest);
            HttpEntity responseEntity = response.getEntity();
            String responseBody = EntityUtils.toString(responseEntity);
            // the body may carry tokens, so only its size is logged
            LogManager.info(CopilotHttpManager.class, "responseBody length:" + (responseBody == null ? 0 : responseBody.length()));
            // Ensures the entity content is fully read and its stream closed before parsing.
            EntityUtils.consume(responseEntity);
            return JSON.parseObject(responseBody, type);
        } finally {
            // Closing in finally releases the response even when reading or parsing throws.
            try {
                if (response != null) {
                    response.close();
                }
                httpclient.close();
            } catch (IOException e) {
                e.printStackTrace();
                LogManager.info(CopilotHttpManager.class, "responseBody:" + e);
            }
        }
    }

    /**
     * Field names match the JSON keys so fastjson2 binds them directly. Lombok generates the
     * accessors, plus equals/hashCode that also cover the BaseBean fields. interval holds seconds
     * as a string and is parsed during polling.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class AuthCodeBean extends BaseBean {

        private String device_code;
        //特征码
        private String user_code;
        private String verification_uri;
        private long expires_in;
        private String interval;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class AccessTokenBean extends BaseBean {
        /**
         * The polling loop checks only access_token. The other fields are carried as returned.
         */
        private String access_token;
        //刷新Key
        private String refresh_token;
        private String token_type;
        //过期时间秒
        private long expires_in;
        private String scope;
    }
}
