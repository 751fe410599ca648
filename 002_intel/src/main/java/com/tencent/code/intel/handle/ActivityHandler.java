/*
 * Sends an authenticated request that closes an activity banner, using the auth endpoint from
 * ProductService as host. reqCloseBanner builds JSON headers, a bearer value from
 * CredentialUtils.getPassword and an X-Domain header, then posts the banner id and treats any
 * response code other than 0 as failure. The domain comes from getLastLoginDomain, which prefers
 * the SSO custom endpoint from CopilotSettingsService and then the stored token's domain. When
 * both are missing, addDomainHeader falls back to the host's own domain.
 */
package com.tencent.code.intel.handle;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.TypeReference;
import com.tencent.code.intel.bean.activity.ActivityResponse;
import com.tencent.code.intel.bean.response.auth.TokenInfo;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.CredentialUtils;
import com.tencent.code.intel.util.HttpClientUtils;
import com.tencent.code.intel.util.URLUtils;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;

/**
 * Activity banner handler to handle activity banner related operation
 *
 */
public class ActivityHandler {
    public ActivityHandler() {
    }


    /**
     * A null or empty auth endpoint becomes an empty string, so the text "null" never appears in a
     * built URL.
     */
    public String getHost() {
        return org.apache.http.util.TextUtils.isEmpty(ProductService.getInstance().getAuthEndpoint()) ? "" :
                ProductService.getInstance().getAuthEndpoint();
    }


    /**
     * close selected activity banner
     *
     * @param id Activity banner id
     * @return boolean
     * @throws Exception exception
     */
    public boolean reqCloseBanner(String id) throws Exception {
        String url = this.getHost() + "/activity/banner";
        if (TextUtils.isEmpty(this.getHost())) {
            throw new Exception("post activity banner fail, url: " + url);
        }
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=UTF-8");
            headers.put("Authorization", "Bearer " + CredentialUtils.getPassword());
            addDomainHeader(headers);

            Map<String, String> params = new HashMap<>();
            params.put("activity_id", id);

            // The parameter map is serialized into a JSON body, so an id of "42" is sent as
            // {"activity_id":"42"}.
            HttpResponse<String> response = HttpClientUtils.doPost(url, headers, null, JSON.toJSONString(params));

            ActivityResponse activityResponse =
                    JSON.parseObject(response.body(), new TypeReference<ActivityResponse>() {
                    });

            // Only code 0 counts as success. The exception thrown here is caught just below and
            // wrapped again, so its message ends up nested inside the outer one.
            if (activityResponse.getCode() != 0) {
                throw new Exception("request close banner failed, url: " + url + ", response: " + response);
            }
            return true;
        } catch (Exception e) {
            // Every failure is rethrown as a plain Exception with the URL and cause in its
            // message, including a parse error, a null parse result or a non-zero code. The cause
            // is kept as text, not chained.
            throw new Exception("request close banner failed, url: " + url + ", e: " + e);
        }
    }


    /**
     * get last login domain
     *
     * @return String
     */
    public String getLastLoginDomain() {
        String customEndpoint = CopilotSettingsService.getInstance().getCustomEndpoint();
        boolean isLoginSSOEnable = CopilotSettingsService.getInstance().isLoginSSOEnable();
        // The custom endpoint's domain wins only when SSO login is enabled and the endpoint is
        // non-empty. Otherwise the domain saved with the token info is used.
        if (isLoginSSOEnable && (customEndpoint != null && !TextUtils.isEmpty(customEndpoint))) {
            return URLUtils.parseDomainFromEndpoint(customEndpoint);
        }

        TokenInfo tokenInfo = CopilotSettingsService.getInstance().getTokenInfo();
        if (tokenInfo != null && tokenInfo.getDomain() != null) {
            return tokenInfo.getDomain();
        }
        // An empty string, never null, means no domain is known. addDomainHeader depends on this
        // to choose its fallback.
        return "";
    }


    /**
     * add x-domain header for request header
     *
     * @param headers {@code Map<String, String>}
     */
    private void addDomainHeader(Map<String, String> headers) {
        String domain = getLastLoginDomain();
        if (!TextUtils.isEmpty(domain)) {
            headers.put("X-Domain", domain);
        } else {
            // Fallback that parses the domain from the auth host, so X-Domain is put in both
            // branches.
            String endpoint = getHost();
            domain = URLUtils.parseDomainFromEndpoint(endpoint);
            headers.put("X-Domain", domain);
        }
    }
}
