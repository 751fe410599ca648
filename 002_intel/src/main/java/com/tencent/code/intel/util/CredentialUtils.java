/*
 * Stores and reads the login user name and password in the IDE's PasswordSafe, under a service
 * name built from this class's name and a key chosen by the product's authentication mode. The
 * password field packs an access token and a refresh token as "access/refresh". The last loaded or
 * saved pair is cached in the static keys array, and backUpKeys, set from outside, is the fallback
 * when the store has no entry or reading fails. The name, password and token getters try the cache
 * first, then the store, then the backup.
 */
package com.tencent.code.intel.util;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.CredentialAttributesKt;
import com.intellij.credentialStore.Credentials;
import com.intellij.ide.passwordSafe.PasswordSafe;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.product.ProductService;

import org.apache.http.util.TextUtils;

public class CredentialUtils {
    /**
     * The fully qualified class name forms part of every service name, so moving or renaming this
     * class changes where credentials are looked up.
     */
    private static final String CREDENTIAL_SUBSYSTEM = CredentialUtils.class.getName();

    public static final String GONG_FENG_COPILOT_KEY = "GongFengCopilot";
    /**
     * These keys are read from LocaleManager once, at class initialisation, and do not follow
     * later locale changes.
     */
    public static final String TENCENT_CLOUD_COPILOT_KEY = LocaleManager.get("tencent.cloud.credential.key");
    public static final String TENCENT_CLOUD_TOKEN_COPILOT_KEY = LocaleManager.get("tencent.cloud.token.credential.key");
    public static final String TENCENT_CLOUD_ULTIMATE_COPILOT_KEY = LocaleManager.get("tencent.cloud.ultimate.credential.key");
    public static final String TENCENT_CLOUD_EXCLUSIVE_COPILOT_KEY = LocaleManager.get("tencent.cloud.exclusive.credential.key");
    public static final String TENCENT_CLOUD_ENTERPRISE_COPILOT_KEY = LocaleManager.get("tencent.cloud.enterprise.credential.key");

    /**
     * The getters read this array as index 0 for the name, 1 for the access token and 2 for the
     * refresh token.
     */
    private static String[] backUpKeys;
    /**
     * keys holds the last pair loaded or saved, as {username, password}; save(null, null) clears
     * it.
     */
    private static String[] keys;

    private static CredentialAttributes createCredentialAttributes(String key) {
        return new CredentialAttributes(CredentialAttributesKt.generateServiceName(CREDENTIAL_SUBSYSTEM, key));
    }

    /**
     * 获取账号，密码
     *
     * @return 0 账号 1 密码
     */
    public static String[] load(String key) {
        try{
            // isSupport probes the entry for getCredentialKey(), not the key passed here, so a
            // missing current-mode entry makes load return backUpKeys for any key.
            if(!isSupport()){
                LogManager.info(CredentialUtils.class, "Credentials is not support,use backupKeys");
                return backUpKeys;
            }
            CredentialAttributes credentialAttributes = createCredentialAttributes(key);
            Credentials credentials = PasswordSafe.getInstance().get(credentialAttributes);
            // A missing entry returns null and leaves the cache untouched, while an exception
            // falls through and returns whatever keys held before.
            if (credentials == null) {
                LogManager.warn(CredentialUtils.class, "credentials is null");
                return null;
            } else {
                String userName = credentials.getUserName();
                String password = credentials.getPasswordAsString();
                keys = new String[]{userName, password};
            }
        }
        catch (Exception e){
            LogManager.info(CredentialUtils.class, "load error:"+e.toString());
        }

        return keys;
    }

    /**
     * 检查系统是否支持credentials
     * @return 是否支持上述方法
     */
    public static boolean isSupport(){
        try{
            // "Supported" means an entry exists for the current mode's key; a missing entry and a
            // failing store both give false.
            CredentialAttributes credentialAttributes = createCredentialAttributes(getCredentialKey());
            Credentials credentials = PasswordSafe.getInstance().get(credentialAttributes);
            if (credentials == null) {
                return false;
            } else {
                return true;
            }
        }
        catch (Exception e){
            LogManager.info(CredentialUtils.class, "isSupport error:"+e.toString());
        }

        return false;
    }

    /**
     * 保存账号，密码
     */
    public static void save(String key, String username, String password) {
        try{
            CredentialAttributes credentialAttributes = createCredentialAttributes(key);
            // Only when both values are null is the entry deleted and both the cache and the
            // backup cleared; a single null still stores Credentials.
            if (username == null && password == null) {
                PasswordSafe.getInstance().set(credentialAttributes, null);
                keys = null;
                backUpKeys = null;
            } else {
                Credentials credentials = new Credentials(username, password);
                PasswordSafe.getInstance().set(credentialAttributes, credentials);
                keys = new String[]{username, password};
            }
        }
        catch (Exception e){
            LogManager.info(CredentialUtils.class, "save error:"+e.toString());
        }

    }

    public static String getName() {
        String[] token = CredentialUtils.getKeys();
        // The lookup order is the cache, then the store entry for the current mode key, then
        // backUpKeys; an empty string is returned when all three are empty.
        if (token == null || token.length == 0) {
            token = CredentialUtils.load(getCredentialKey());
        }
        if (token == null || token.length == 0) {
            token = backUpKeys;
        }
        if (token != null && token.length > 0) {
            return token[0];
        }
        return "";
    }

    public static String getPassword() {
        String[] token = CredentialUtils.getKeys();
        if (token == null || token.length == 0) {
            token = CredentialUtils.load(getCredentialKey());
        }
        if (token == null || token.length == 0) {
            token = backUpKeys;
        }
        // The password needs at least two elements, so a one-element array yields an empty string.
        if (token != null && token.length > 1) {
            return token[1];
        }
        return "";
    }

    public static String buildPassword(String accessToken, String refreshToken){
        // For example, buildPassword("a1", "r1") gives "a1/r1", from which getAccessToken returns
        // "a1" and getRefreshToken returns "r1".
        return accessToken + "/" + (refreshToken == null ? "" : refreshToken);
    }

    public static String getAccessToken() {
        String password = CredentialUtils.getPassword();
        // Without a "/" in the password, the access token falls back to backUpKeys[1].
        if(!TextUtils.isEmpty(password) && password.contains("/")){
            return password.split("/")[0];
        }
        else if (backUpKeys != null && backUpKeys.length > 1) {
            return backUpKeys[1];
        }
        return "";
    }

    public static String getRefreshToken() {
        String password = CredentialUtils.getPassword();
        if(!TextUtils.isEmpty(password) && password.contains("/")){
            return password.split("/", -1)[1];
        } else if (backUpKeys != null && backUpKeys.length > 2) {
            return backUpKeys[2];
        }
        return "";
    }
    
    public static String getCredentialKey(){
        String productName = ApplicationNamesInfo.getInstance().getProductName();
        // The mode checks run in this order and the first true one wins, so a product with both
        // custom-token auth and a custom hostname uses the token key. Only the
        // GONG_FENG_COPILOT_KEY branch omits the "_" plus IDE product name suffix, which gives
        // each IDE its own entry.
        if (ProductService.getInstance().isGFAuth()) {
            return GONG_FENG_COPILOT_KEY;
        }
        else if (ProductService.getInstance().isCustomTokenAuth()) {
            return TENCENT_CLOUD_TOKEN_COPILOT_KEY + "_" + productName;
        }
        else if (ProductService.getInstance().isMultipleAuth()
                || ProductService.getInstance().isExternalLinkV2()) {
            return TENCENT_CLOUD_ULTIMATE_COPILOT_KEY + "_" + productName;
        }
        else if (ProductService.getInstance().isCustomHostname()) {
            return TENCENT_CLOUD_EXCLUSIVE_COPILOT_KEY + "_" + productName;
        }
        else if (ProductService.getInstance().isExternalLink()) {
            return TENCENT_CLOUD_ENTERPRISE_COPILOT_KEY + "_" + productName;
        }
        return TENCENT_CLOUD_COPILOT_KEY + "_" + productName;
    }

    public static String[] getBackUpKeys() {
        // The field's own array is returned, so a caller that changes its elements changes the
        // fallback that the getters use.
        return backUpKeys;
    }

    public static void setBackUpKeys(String[] backUpKeys) {
        CredentialUtils.backUpKeys = backUpKeys;
    }

    public static String[] getKeys() {
        return keys;
    }
}
