/*
 * Sends GET and POST requests with the JDK HttpClient for the plugin. Each public method builds
 * the request, with query parameters appended by URIBuilder and caller headers plus User-Agent and
 * X-Request-ID added by handleHeaders. It sends the request on a client newly built from the
 * current proxy settings and throws on unexpected status codes. Callers receive the whole
 * HttpResponse and read its body and headers themselves.
 */
package com.tencent.code.intel.util;

import com.intellij.openapi.application.ApplicationInfo;
import com.tencent.code.intel.bean.proxy.ProxyConfiguration;
import com.tencent.code.intel.handle.CustomProxySelector;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.product.ProductService;

import java.io.InputStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.util.TextUtils;

public class HttpClientUtils {
    /**
     * Request timeout in seconds, applied to every request except those from doGetStream.
     */
    private static final long REQUEST_TIMEOUT = 60L;

    /**
     * Connect timeout in seconds for each newly built client.
     */
    private static final long CONNECT_TIMEOUT = 60L;

    /**
     * 根据插件的代理配置，构造带有代理的HttpClient实例
     *
     * @return HttpClient
     */
    private static HttpClient getHttpClient() {
        // A new client is built on every call, so a changed proxy setting takes effect on the next
        // request.
        HttpClient.Builder httpBuilder = HttpClient.newBuilder();
        String proxyType = CopilotSettingsService.getInstance().getNetworkProxyType();
        String proxyAddress = CopilotSettingsService.getInstance().getNetworkProxyAddress();
        // A custom proxy selector is set only when the type is MANUAL and the address is
        // non-blank; otherwise none is set and the client keeps the JDK default.
        if (!TextUtils.isBlank(proxyAddress) && ProxyConfiguration.HttpProxySettings.MANUAL.getValue().equals(proxyType)) {
            CustomProxySelector customProxySelector = new CustomProxySelector(proxyAddress);
            httpBuilder.proxy(customProxySelector);
        }
        // HTTP/1.1 is forced, and redirects are always followed.
        return httpBuilder
                .version(HttpClient.Version.HTTP_1_1)
                .connectTimeout(java.time.Duration.ofSeconds(CONNECT_TIMEOUT))
                .followRedirects(HttpClient.Redirect.ALWAYS)
                .build();
    }


    public static HttpResponse<String> doGet(String url, Map<String, String> headers,
                                             Map<String, String> queryParams) throws Exception {
        HttpRequest request = getRequest(url, headers, queryParams);
        // Only 200 counts as success. Any other code, including other 2xx codes, throws with the
        // URL and status in the message.
        HttpResponse<String> response = getHttpClient().send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        if (response.statusCode() != HttpStatus.SC_OK) {
            throw new Exception("get response failed, url: " + url + ", code: " + response.statusCode() + ", response:" + response);
        }
        return response;
    }

    public static HttpResponse<byte[]> doGetBytes(String url, Map<String, String> headers,
                                             Map<String, String> queryParams) throws Exception {
        HttpRequest request = getRequest(url, headers, queryParams);
        // Same status rule as doGet, but the body is kept as raw bytes with no charset decoding.
        HttpResponse<byte[]> response = getHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
        if (response.statusCode() != HttpStatus.SC_OK) {
            throw new Exception("do get bytes failed, url:" + url + ", code: " + response.statusCode() + ", response: " + response);
        }
        return response;
    }

    public static HttpResponse<InputStream> doGetStream(String url, Map<String, String> headers,
                                            Map<String, String> queryParams) throws Exception {
        // Uses the overload without a timeout, so a long-running stream is not cut off by
        // REQUEST_TIMEOUT; only the connect timeout applies. The caller must read and close the
        // returned InputStream.
        HttpRequest request = getRequest(url, headers, queryParams, null);
        HttpResponse<InputStream> response = getHttpClient().send(request, HttpResponse.BodyHandlers.ofInputStream());
        if (response.statusCode() != HttpStatus.SC_OK) {
            response.body().close();
            throw new Exception("do get response stream failed, url: " + url + ", code: " + response.statusCode() + ", response:" + response);
        }
        return response;
    }

    public static HttpResponse<String> doPost(String url, Map<String, String> headers, Map<String, String> queryParams, String data) throws Exception {
        HttpRequest request = postRequest(url, headers, queryParams, data);
        HttpResponse<String> response = getHttpClient().send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        int status = response.statusCode();
        // A 401 is returned rather than thrown, so callers must check the status before parsing
        // the body.
        if (status != HttpStatus.SC_OK && status != HttpStatus.SC_UNAUTHORIZED) {
            throw new Exception("post response failed, url: " + url + ", code: " + response.statusCode() + ", response:" + response);
        }
        return response;
    }

    public static HttpResponse<String> doPost(String url, Map<String, String> headers, Map<String, String> queryParams, String data, boolean isLogin) throws Exception {
        HttpRequest request = postRequest(url, headers, queryParams, data);
        HttpResponse<String> response = getHttpClient().send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // With isLogin, a 403 is handed back to the caller. A 401 throws here, unlike in the
        // four-argument doPost.
        if (isLogin && response.statusCode() == 403) {
            // return 403 for login
            return response;
        }
        if (response.statusCode() != HttpStatus.SC_OK) {
            throw new Exception("post response failed, url: " + url + ", code: " + response.statusCode() + ", response:" + response);
        }
        return response;
    }

    private static HttpRequest getRequest(String url, Map<String, String> headers,
                                                   Map<String, String> queryParams) throws Exception {
        // URIBuilder appends the parameters to any query already in url and encodes them; a
        // malformed url throws before any request is sent.
        URIBuilder uriBuilder = new URIBuilder(url);
        if (queryParams != null) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                uriBuilder.addParameter(entry.getKey(), entry.getValue());
            }
        }
        HttpRequest.Builder builder = HttpRequest.newBuilder()
                .GET()
                .timeout(java.time.Duration.ofSeconds(REQUEST_TIMEOUT))
                .uri(uriBuilder.build());
        builder = handleHeaders(builder, headers);

        return builder.build();
    }

    /**
     * Same as the three-argument version, except the timeout is optional: null leaves the request
     * without one.
     */
    private static HttpRequest getRequest(String url, Map<String, String> headers,
                                          Map<String, String> queryParams, Integer requestTimeout) throws Exception {
        URIBuilder uriBuilder = new URIBuilder(url);
        if (queryParams != null) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                uriBuilder.addParameter(entry.getKey(), entry.getValue());
            }
        }
        HttpRequest.Builder builder = HttpRequest.newBuilder()
                .GET()
                .uri(uriBuilder.build());
        if (requestTimeout != null) {
            builder.timeout(Duration.ofSeconds(requestTimeout));
        }
        builder = handleHeaders(builder, headers);

        return builder.build();
    }

    private static HttpRequest postRequest(String url, Map<String, String> headers,
                                           Map<String, String> queryParams, String data) throws Exception {
        URIBuilder uriBuilder = new URIBuilder(url);
        if (queryParams != null) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                uriBuilder.addParameter(entry.getKey(), entry.getValue());
            }
        }
        HttpRequest.Builder builder = HttpRequest.newBuilder()
                .POST(HttpRequest.BodyPublishers.ofString(data != null ? data : ""))
                .timeout(Duration.ofSeconds(REQUEST_TIMEOUT))
                .uri(uriBuilder.build());
        builder = handleHeaders(builder, headers);

        return builder.build();
    }

    private static HttpRequest.Builder handleHeaders(HttpRequest.Builder builder, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Caller headers are added first, and User-Agent and X-Request-ID follow.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        
        // Both extra headers depend on the User-Agent string: if getUserAgentHeader returns null,
        // neither is sent. X-Request-ID is a fresh id for every request built.
        if (!TextUtils.isEmpty(getUserAgentHeader())) {
            builder.header("User-Agent", getUserAgentHeader());
            builder.header("X-Request-ID", UUIDUtils.getUUIDWithoutDash());
        }
        return builder;
    }

    /**
     * 拼接 User-Agent：IDE 信息、HTTP 客户端信息、插件信息
     *
     * @return User-Agent，出错时返回 null
     */
    private static String getUserAgentHeader() {
        // Any exception while reading IDE, product or plugin info makes the method return null
        // instead of propagating.
        try {
            ApplicationInfo applicationInfo = ApplicationInfo.getInstance();
            String ideInfo = applicationInfo.getShortCompanyName() + applicationInfo.getVersionName().replace(" ", "") + "/" +applicationInfo.getBuild();

            String httpInfo = "Java-http-client/" + System.getProperty("java.version");

            String productInfo = ProductService.getInstance().getProductNameShort() + "-" + ProductService.getInstance().getProductChannel() + "/" + PluginUtils.version();

            String commonInfo = "ER-Event/" + "1.0";

            // The result has the shape: company plus IDE version without spaces/build,
            // Java-http-client/java version, product short name-channel/plugin version,
            // ER-Event/1.0.
            return String.format("%s %s %s %s", ideInfo, httpInfo, productInfo, commonInfo);
        } catch (Exception ignored) {
        }
        return null;
    }
}
