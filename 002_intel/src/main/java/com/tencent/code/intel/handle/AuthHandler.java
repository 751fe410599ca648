/*
 * Wraps the authentication server's HTTP API: endpoint URLs, login state, token retrieval,
 * device-code and QR-code login, account lookup, enterprise switching and token refresh. Each
 * request method builds a fresh header map, usually adds X-Domain through addDomainHeader, calls
 * HttpClientUtils and parses the body with fastjson2 into an AuthResponse of the expected payload
 * type. Some methods return the whole AuthResponse so the caller must check its code. Others
 * require code 0 and non-null data and return just the data. When ProductService reports external
 * link V2, several URLs switch to the origin auth endpoint under a /plugin prefix. Every failure
 * is rethrown as a plain Exception whose message carries the URL.
 */
package com.tencent.code.intel.handle;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.TypeReference;
import com.tencent.code.intel.bean.response.auth.AccountInfo;
import com.tencent.code.intel.bean.response.auth.AccountsData;
import com.tencent.code.intel.bean.response.auth.AuthResponse;
import com.tencent.code.intel.bean.response.auth.AuthStateData;
import com.tencent.code.intel.bean.response.auth.AuthTokenData;
import com.tencent.code.intel.bean.response.auth.AuthUserInfo;
import com.tencent.code.intel.bean.response.auth.DeviceAuth;
import com.tencent.code.intel.bean.response.auth.LoginStatus;
import com.tencent.code.intel.bean.response.auth.TokenInfo;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.HttpClientUtils;
import com.tencent.code.intel.util.URLUtils;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;

/**
 * auth handler to handle auth related operation like get auth token, qrcode
 *
 */
public class AuthHandler {
    public AuthHandler() {
    }

    /**
     * Maps a null or empty auth endpoint to an empty string, the same as ActivityHandler.
     */
    public String getHost() {
        return org.apache.http.util.TextUtils.isEmpty(ProductService.getInstance().getAuthEndpoint()) ? "" :
                ProductService.getInstance().getAuthEndpoint();
    }

    /**
     * Only the V2 URL builders use the origin endpoint, and it is normalized the same way as
     * getHost.
     */
    public String getOriginHost() {
        return org.apache.http.util.TextUtils.isEmpty(ProductService.getInstance().getOriginAuthEndpoint()) ? "" :
                ProductService.getInstance().getOriginAuthEndpoint();
    }

    /**
     * state url of auth
     *
     * @return string
     */
    private String stateUrl() {
        // With V2 the path moves to the origin host, giving origin + "/plugin/auth/state" instead
        // of host + "/auth/state". Both getAuthStateData and getAuthState use this URL.
        if (ProductService.getInstance().isExternalLinkV2()) {
            return this.getOriginHost() + "/plugin/auth/state";
        }
        return this.getHost() + "/auth/state";
    }

    /**
     * token url of auth
     *
     * @return String
     */
    private String tokenUrl() {
        // getAuthToken, postToken and postTokenWithState all share this URL, so the V2 switch
        // changes all three.
        if (ProductService.getInstance().isExternalLinkV2()) {
            return this.getOriginHost() + "/plugin/auth/token";
        }
        return this.getHost() + "/auth/token";
    }

    /**
     * User info has no V2 variant and always comes from the auth endpoint.
     */
    private String getAccountUrl() {
        return this.getHost() + "/auth/userinfo";
    }

    /**
     * Get login account url
     *
     * @return String
     */
    private String getLoginAccountUrl() {
        if (ProductService.getInstance().isExternalLinkV2()) {
            return this.getOriginHost() + "/plugin/login/account";
        }
        return this.getHost() + "/login/account";
    }

    /**
     * get login url of auth
     *
     * @param state state
     * @return String
     */
    public String getAuthorizationUrl(String state) {
        // The state is appended as given, without URL encoding, and this URL always targets the
        // auth host whatever the V2 flag says.
        return this.getHost() + "/auth/authorize?state=" + state;
    }

    /**
     * The QR code, login status and device URLs exist only on the auth host and ignore the V2
     * flag.
     */
    public String getQRCodeUrl() {
        return this.getHost() + "/auth/qrcode";
    }

    public String getLoginStatusUrl() {
        return this.getHost() + "/auth/loginStatus";
    }

    /**
     * Get login enterprise url
     *
     * @return String
     */
    public String getLoginToEntUrl() {
        // loginTo appends an enterprise id path segment to this URL when the id is non-empty.
        if (ProductService.getInstance().isExternalLinkV2()) {
            return this.getOriginHost() + "/plugin/login/enterprise";
        }
        return this.getHost() + "/login/enterprise";
    }

    public String getDeviceUrl() {
        return this.getHost() + "/auth/device";
    }


    /**
     * get accounts url
     *
     * @return String
     */
    public String getAccountsUrl() {
        // Builds the URL used by getAccounts, with the same V2 host and prefix switch as the other
        // login URLs.
        if (ProductService.getInstance().isExternalLinkV2()) {
            return this.getOriginHost() + "/plugin/accounts";
        }
        return this.getHost() + "/accounts";
    }

    /**
     * refresh token url
     *
     * @return String
     */
    public String refreshTokenUrl() {
        // Both refresh and doRefresh post to this URL.
        if (ProductService.getInstance().isExternalLinkV2()) {
            return this.getOriginHost() + "/plugin/auth/token/refresh";
        }
        return this.getHost() + "/auth/token/refresh";
    }


    /**
     * get last login domain
     *
     * @return String
     */
    public String getLastLoginDomain() {
        String customEndpoint = CopilotSettingsService.getInstance().getCustomEndpoint();
        boolean isLoginSSOEnable = CopilotSettingsService.getInstance().isLoginSSOEnable();
        // Same precedence as in ActivityHandler: the SSO custom endpoint's domain first, then the
        // stored token's domain.
        if (isLoginSSOEnable && (customEndpoint != null && !TextUtils.isEmpty(customEndpoint))) {
            return URLUtils.parseDomainFromEndpoint(customEndpoint);
        }

        TokenInfo tokenInfo = CopilotSettingsService.getInstance().getTokenInfo();
        if (tokenInfo != null && tokenInfo.getDomain() != null) {
            return tokenInfo.getDomain();
        }
        // An empty string, not null, signals that no domain is known, which is what triggers the
        // fallback in addDomainHeader.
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
            // When no login domain is known, the domain parsed from the auth host is sent instead,
            // so every caller gets an X-Domain header.
            String endpoint = getHost();
            domain = URLUtils.parseDomainFromEndpoint(endpoint);
            headers.put("X-Domain", domain);
        }
    }

    /**
     * get auth state data
     *
     * @return AuthStateData
     * @throws Exception exception
     */
    public AuthStateData getAuthStateData() throws Exception {
        String url = this.stateUrl();
        if (TextUtils.isEmpty(url)) {
            throw new Exception("get auth state fail, url: " + url);
        }
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=UTF-8");
            addDomainHeader(headers);
            Map<String, String> params = new HashMap<>();
            // Identifies the client platform. getAuthState sends no parameters and uses GET,
            // although both read the same state URL.
            params.put("platform", "jetbrains");

            // The parameters go in the params slot and the body argument is null, unlike
            // reqCloseBanner, which sends a JSON body.
            HttpResponse<String> response = HttpClientUtils.doPost(url, headers, params, null);
            AuthResponse<AuthStateData> authStateResponse =
                    JSON.parseObject(response.body(), new TypeReference<AuthResponse<AuthStateData>>() {
                    });
            // Both a code of 0 and non-null data are required. The exception thrown here is
            // rewrapped by the catch below.
            if (authStateResponse.getCode() != 0 || authStateResponse.getData() == null) {
                throw new Exception("get auth state data fail, url: " + url + ", response: " + response);
            }
            return authStateResponse.getData();
        } catch (Exception e) {
            throw new Exception("get auth state data fail, url: " + url + ", e: " + e);
        }
    }

    /**
     * get auth state
     *
     * @return state
     * @throws Exception exception
     */
    public String getAuthState() throws Exception {
        String url = this.stateUrl();
        if (TextUtils.isEmpty(url)) {
            throw new Exception("get auth state fail, url: " + url);
        }
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=UTF-8");
            addDomainHeader(headers);

            // Plain GET with no parameters against the same URL that getAuthStateData posts to.
            HttpResponse<String> response = HttpClientUtils.doGet(url, headers, null);

            AuthResponse<AuthStateData> authStateResponse =
                    JSON.parseObject(response.body(), new TypeReference<AuthResponse<AuthStateData>>() {
                    });

            if (authStateResponse.getCode() != 0 || authStateResponse.getData() == null) {
                throw new Exception("get auth state fail, url: " + url + ", response: " + response);
            }
            // Returns only the state string and discards the rest of the parsed AuthStateData.
            return authStateResponse.getData().getState();
        } catch (Exception e) {
            throw new Exception("get auth state fail, url: " + url + ", e: " + e);
        }
    }

    /**
     * get auth token
     *
     * @param state state
     * @return AuthResponse of AuthTokenData
     * @throws Exception exception
     */
    public AuthResponse<AuthTokenData> getAuthToken(String state) throws Exception {
        // This method has no empty-URL check and no response validation, so the caller receives
        // the raw AuthResponse and must check its code and data itself.
        String url = this.tokenUrl();
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=UTF-8");
            addDomainHeader(headers);

            Map<String, String> params = new HashMap<>();
            params.put("state", state);
            HttpResponse<String> response = HttpClientUtils.doGet(url, headers, params);

            AuthResponse<AuthTokenData> authTokenResponse =
                    JSON.parseObject(response.body(), new TypeReference<AuthResponse<AuthTokenData>>() {
                    });
            return authTokenResponse;
        } catch (Exception e) {
            throw new Exception("get auth token fail, url: " + url + ", e: " + e);
        }
    }

    /**
     * get auth user info
     *
     * @param accessToken accessToken
     * @return AuthUserInfo
     * @throws Exception exception
     */
    public AuthUserInfo getAuthUserInfo(String accessToken) throws Exception {
        // Fails before any request when the token is null or empty. The token text goes into the
        // exception message.
        if (accessToken == null || accessToken.isEmpty()) {
            throw new Exception("get user account info fail, accesstoken: " + accessToken);
        }

        String url = this.getAccountUrl();
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=UTF-8");
            // The access token passed in authorizes this request, not a stored credential.
            headers.put("Authorization", "Bearer " + accessToken);
            addDomainHeader(headers);

            HttpResponse<String> response = HttpClientUtils.doGet(url, headers, null);

            AuthResponse<AuthUserInfo> accountResp =
                    JSON.parseObject(response.body(), new TypeReference<AuthResponse<AuthUserInfo>>() {
                    });

            if (accountResp.getCode() != 0 || accountResp.getData() == null) {
                throw new Exception("get user account info fail, url: " + url + ", response: " + response);
            }
            return accountResp.getData();
        } catch (Exception e) {
            throw new Exception("get user account info fail, url: " + url + ", e: " + e);
        }
    }

    /**
     * Downloads QR code image bytes for the given verification URI and device code. Content-Type
     * is set to image/png on the request itself.
     */
    public byte[] getQRCode(String verificationUriComplete, String deviceCode) throws Exception {
        String url = this.getQRCodeUrl();
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "image/png");
            addDomainHeader(headers);

            Map<String, String> params = new HashMap<>();
            params.put("verificationUriComplete", verificationUriComplete);
            params.put("deviceCode", deviceCode);

            HttpResponse<byte[]> response = HttpClientUtils.doGetBytes(url, headers, params);

            byte[] imageByte = response.body();
            // The HTTP status code is not checked; only a null body is treated as failure, and the
            // status is then included in the message.
            if (imageByte == null) {
                throw new Exception(
                        "get qr code fail, url: " + url + ", code: " + response.statusCode() + " response:" + response);
            }
            return imageByte;
        } catch (Exception e) {
            throw new Exception("get qr code fail, url: " + url + ", e:" + e);
        }
    }

    /**
     * Returns the parsed login status response without checking its code, leaving that to the
     * caller.
     */
    public AuthResponse<LoginStatus> getLoginStatus(String state) throws Exception {
        String url = this.getLoginStatusUrl();
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=UTF-8");
            addDomainHeader(headers);
            Map<String, String> params = new HashMap<>();
            params.put("state", state);

            HttpResponse<String> response = HttpClientUtils.doGet(url, headers, params);
            AuthResponse<LoginStatus> loginStatusResp =
                    JSON.parseObject(response.body(), new TypeReference<AuthResponse<LoginStatus>>() {
                    });
            return loginStatusResp;
        } catch (Exception e) {
            throw new Exception("get login status fail, url:" + url + ", e:" + e);
        }
    }

    /**
     * Starts device login with a POST that has neither parameters nor a body. It requires code 0
     * and data, and returns only the DeviceAuth.
     */
    public DeviceAuth postDevice() throws Exception {
        String url = this.getDeviceUrl();
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=UTF-8");
            addDomainHeader(headers);
            HttpResponse<String> response = HttpClientUtils.doPost(url, headers, null, null);

            AuthResponse<DeviceAuth> deviceResp =
                    JSON.parseObject(response.body(), new TypeReference<AuthResponse<DeviceAuth>>() {
                    });
            if (deviceResp.getCode() != 0 || deviceResp.getData() == null) {
                throw new Exception("post device fail, url:" + url + ", response:" + response);
            }
            return deviceResp.getData();
        } catch (Exception e) {
            throw new Exception("post device fail, url:" + url + ", e:" + e);
        }
    }

    /**
     * Posts the device code to the token URL and returns the parsed response without checking its
     * code.
     */
    public AuthResponse<TokenInfo> postToken(String deviceCode) throws Exception {
        String url = this.tokenUrl();
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=UTF-8");
            addDomainHeader(headers);

            Map<String, String> params = new HashMap<>();
            params.put("deviceCode", deviceCode);
            HttpResponse<String> response = HttpClientUtils.doPost(url, headers, params, null);
            AuthResponse<TokenInfo> token =
                    JSON.parseObject(response.body(), new TypeReference<AuthResponse<TokenInfo>>() {
                    });
            return token;
        } catch (Exception e) {
            throw new Exception("post token fail, url:" + url + ", e:" + e);
        }
    }

    /**
     * Despite its name this method sends a GET with the state, like getAuthToken but parsed as
     * TokenInfo. It is the only request here that sends no X-Domain header.
     */
    public AuthResponse<TokenInfo> postTokenWithState(String state) throws Exception {
        String url = this.tokenUrl();
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=UTF-8");
            Map<String, String> params = new HashMap<>();
            params.put("state", state);
            HttpResponse<String> response = HttpClientUtils.doGet(url, headers, params);
            AuthResponse<TokenInfo> token =
                    JSON.parseObject(response.body(), new TypeReference<AuthResponse<TokenInfo>>() {
                    });
            return token;
        } catch (Exception e) {
            throw new Exception("post token with state fail, url:" + url + ", e:" + e);
        }
    }

    /**
     * The caller supplies the token and domain. X-Domain is taken from the domain argument rather
     * than from addDomainHeader, so the stored settings are bypassed.
     */
    public AuthResponse<AccountInfo> getLoginAccount(String state, String token, String domain) throws Exception {
        String url = this.getLoginAccountUrl();
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=UTF-8");
            // String.format turns a null token into the text "Bearer null".
            headers.put("Authorization", String.format("Bearer %s", token));
            headers.put("X-Domain", domain);

            Map<String, String> params = new HashMap<>();
            params.put("state", state);
            HttpResponse<String> response = HttpClientUtils.doGet(url, headers, params);
            AuthResponse<AccountInfo> accounts =
                    JSON.parseObject(response.body(), new TypeReference<AuthResponse<AccountInfo>>() {
                    });
            return accounts;
        } catch (Exception e) {
            throw new Exception("post token with state fail, url:" + url + ", e:" + e);
        }
    }

    /**
     * Lists the accounts for the given token, requiring code 0 and data, and returns only the
     * AccountsData.
     */
    public AccountsData getAccounts(String token) throws Exception {
        String url = this.getAccountsUrl();
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=UTF-8");
            headers.put("Authorization", String.format("Bearer %s", token));
            addDomainHeader(headers);
            HttpResponse<String> response = HttpClientUtils.doGet(url, headers, null);

            AuthResponse<AccountsData> accountsResp =
                    JSON.parseObject(response.body(), new TypeReference<AuthResponse<AccountsData>>() {
                    });
            if (accountsResp.getCode() != 0 || accountsResp.getData() == null) {
                throw new Exception("get accounts fail, url:" + url + ", response:" + response);
            }
            return accountsResp.getData();
        } catch (Exception e) {
            throw new Exception("get accounts fail, url:" + url + ", e:" + e);
        }
    }

    public AuthResponse<TokenInfo> loginTo(String enterpriseId, String token,
                                           String refreshToken) throws Exception {
        // A null or empty enterprise id adds no path segment. For example, id "42" gives
        // getLoginToEntUrl() + "/42".
        String url = this.getLoginToEntUrl() + (!TextUtils.isEmpty(enterpriseId) ? "/" + enterpriseId : "");
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=UTF-8");
            headers.put("Authorization", String.format("Bearer %s", token));
            headers.put("X-Refresh-Token", refreshToken);
            // The enterprise id is also sent as a header, even when it is empty and therefore
            // missing from the path.
            headers.put("X-Enterprise-Id", enterpriseId);
            addDomainHeader(headers);
            // This is the only POST here that uses the five-argument doPost with a trailing true.
            HttpResponse<String> response = HttpClientUtils.doPost(url, headers, null, null, true);

            AuthResponse<TokenInfo> resp =
                    JSON.parseObject(response.body(), new TypeReference<AuthResponse<TokenInfo>>() {
                    });
            return resp;
        } catch (Exception e) {
            throw new Exception("login to fail, url:" + url + ", e:" + e);
        }
    }

    /**
     * Validates the refresh response (code 0 and data present) and returns just the new TokenInfo.
     * doRefresh returns the raw response instead.
     */
    public TokenInfo refresh(String refreshToken) throws Exception {
        String url = this.refreshTokenUrl();
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=UTF-8");
            // Formatting with "%s" turns a null refresh token into the text "null" rather than
            // leaving a null header value.
            headers.put("X-Refresh-Token", String.format("%s", refreshToken));
            addDomainHeader(headers);
            HttpResponse<String> response = HttpClientUtils.doPost(url, headers, null, null);

            AuthResponse<TokenInfo> refreshResp =
                    JSON.parseObject(response.body(), new TypeReference<AuthResponse<TokenInfo>>() {
                    });
            if (refreshResp.getCode() != 0 || refreshResp.getData() == null) {
                throw new Exception("refresh token fail, url:" + url + ", response:" + response);
            }
            return refreshResp.getData();
        } catch (Exception e) {
            throw new Exception("refresh token fail, url:" + url + ", e:" + e);
        }
    }

    /**
     * Same request as refresh, but the parsed AuthResponse is returned unchecked so the caller can
     * inspect the server's code itself.
     */
    public AuthResponse<TokenInfo> doRefresh(String refreshToken) throws Exception {
        String url = this.refreshTokenUrl();
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=UTF-8");
            headers.put("X-Refresh-Token", String.format("%s", refreshToken));
            addDomainHeader(headers);
            HttpResponse<String> response = HttpClientUtils.doPost(url, headers, null, null);

            return JSON.parseObject(response.body(), new TypeReference<AuthResponse<TokenInfo>>() {
            });
        } catch (Exception e) {
            throw new Exception("refresh token fail, url:" + url + ", e:" + e);
        }
    }
}
