/*
 * Turns the JSON object result of a unit-test configuration RPC into a typed Response and caches
 * it. The constructor hands the base response to the superclass and then calls getResponse once.
 * That call converts the result only while nothing is cached. Response is a mutable holder of
 * configuration values whose names keep their snake_case form. It has plain getters and setters,
 * plus value-based equals, hashCode and toString written out field by field.
 */
package com.tencent.code.intel.bean.response.Rpc.ut;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;

public class UnitTestGetConfigRpcResponse extends BaseResponse {

    /**
     * Cached converted result. It stays null until a conversion succeeds, and once set it is never
     * rebuilt, even if the base result is replaced later.
     */
    private Response response;

    public UnitTestGetConfigRpcResponse(BaseResponse response) {
        // Java requires this call first. It supplies the result that the next line converts.
        super(response);
        // The field has no initializer, so it is still null here and this call always attempts the
        // conversion once during construction.
        this.response = getResponse();
    }

    public Response getResponse() {
        try {
            // Converts only when nothing is cached and a result exists. A null result leaves
            // response null without any warning.
            if (response == null && getResult() != null) {
                // The cast assumes a JSON object. Any other result type, such as a JSON array,
                // throws a ClassCastException, which is caught below.
                response = ((JSONObject)getResult()).toJavaObject(Response.class);
            }
        } catch (Exception e) {
            LogManager.warn(UnitTestGetConfigRpcResponse.class, e.toString());
        }
        return response;
    }

    /**
     * Holds one configuration snapshot. Accessor names keep the underscores, as in
     * getConfig_refresh_interval, so the property names line up with the snake_case field names.
     */
    public static class Response {
        /**
         * The two int fields are primitives, so a value that is never set reads as 0 and cannot be
         * told apart from an explicit 0.
         */
        private int config_refresh_interval;
        /**
         * Version, flag and list-like values are all kept as plain text exactly as received.
         * Nothing in this class parses, splits or checks them.
         */
        private String copilot_version_jetbrains;
        private String copilot_version_vscode;
        private String default_framework;
        private String default_lang;
        private String dist_versions;
        private String frameworks;
        private String is_new_vscode;
        private String lang;
        private String push_msg_time;
        private String push_msg_time_window;
        private int time_window;
        private String url;
        private String version;
        private String version_detail;

        /**
         * Leaves every string null and both ints at 0, so the object can be created empty and
         * filled later through its setters.
         */
        public Response() {

        }

        /**
         * Takes all fifteen values in declaration order, with the ints in first and twelfth place.
         * Neighbouring String arguments can be swapped without any compile error, so callers must
         * keep this order.
         */
        public Response(int config_refresh_interval, String copilot_version_jetbrains, String copilot_version_vscode, String default_framework, String default_lang, String dist_versions, String frameworks, String is_new_vscode, String lang, String push_msg_time, String push_msg_time_window, int time_window, String url, String version, String version_detail) {
            this.config_refresh_interval = config_refresh_interval;
            this.copilot_version_jetbrains = copilot_version_jetbrains;
            this.copilot_version_vscode = copilot_version_vscode;
            this.default_framework = default_framework;
            this.default_lang = default_lang;
            this.dist_versions = dist_versions;
            this.frameworks = frameworks;
            this.is_new_vscode = is_new_vscode;
            this.lang = lang;
            this.push_msg_time = push_msg_time;
            this.push_msg_time_window = push_msg_time_window;
            this.time_window = time_window;
            this.url = url;
            this.version = version;
            this.version_detail = version_detail;
        }

        /**
         * Plain accessors that return the stored values directly. equals, hashCode and toString
         * read fields through these getters rather than the fields themselves.
         */
        public int getConfig_refresh_interval() {
            return config_refresh_interval;
        }

        public String getCopilot_version_jetbrains() {
            return copilot_version_jetbrains;
        }

        public String getCopilot_version_vscode() {
            return copilot_version_vscode;
        }

        public String getDefault_framework() {
            return default_framework;
        }

        public String getDefault_lang() {
            return default_lang;
        }

        public String getDist_versions() {
            return dist_versions;
        }

        public String getFrameworks() {
            return frameworks;
        }

        public String getIs_new_vscode() {
            return is_new_vscode;
        }

        public String getLang() {
            return lang;
        }

        public String getPush_msg_time() {
            return push_msg_time;
        }

        public String getPush_msg_time_window() {
            return push_msg_time_window;
        }

        public int getTime_window() {
            return time_window;
        }

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }

        public String getVersion_detail() {
            return version_detail;
        }

        /**
         * Setters assign without any checks, so null and empty strings are accepted. Changing a
         * field on an instance held in a hash-based collection changes its hashCode and can strand
         * it there.
         */
        public void setConfig_refresh_interval(int config_refresh_interval) {
            this.config_refresh_interval = config_refresh_interval;
        }

        public void setCopilot_version_jetbrains(String copilot_version_jetbrains) {
            this.copilot_version_jetbrains = copilot_version_jetbrains;
        }

        public void setCopilot_version_vscode(String copilot_version_vscode) {
            this.copilot_version_vscode = copilot_version_vscode;
        }

        public void setDefault_framework(String default_framework) {
            this.default_framework = default_framework;
        }

        public void setDefault_lang(String default_lang) {
            this.default_lang = default_lang;
        }

        public void setDist_versions(String dist_versions) {
            this.dist_versions = dist_versions;
        }

        public void setFrameworks(String frameworks) {
            this.frameworks = frameworks;
        }

        public void setIs_new_vscode(String is_new_vscode) {
            this.is_new_vscode = is_new_vscode;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public void setPush_msg_time(String push_msg_time) {
            this.push_msg_time = push_msg_time;
        }

        public void setPush_msg_time_window(String push_msg_time_window) {
            this.push_msg_time_window = push_msg_time_window;
        }

        public void setTime_window(int time_window) {
            this.time_window = time_window;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setVersion_detail(String version_detail) {
            this.version_detail = version_detail;
        }

        /**
         * Two Responses are equal when all fifteen fields match. The cheap int comparisons run
         * first, and each string pair counts as equal when both are null or String.equals holds.
         */
        @Override
        public boolean equals(Object o) {
            // The same reference returns true at once. The instanceof test also rejects null.
            if (o == this) return true;
            if (!(o instanceof Response)) return false;
            final Response other = (Response) o;
            // Asks the other side too, so a subclass that narrows canEqual can refuse equality in
            // both directions and keep the relation symmetric.
            if (!other.canEqual(this)) return false;
            if (this.getConfig_refresh_interval() != other.getConfig_refresh_interval()) return false;
            if (this.getTime_window() != other.getTime_window()) return false;
            final Object this$copilot_version_jetbrains = this.getCopilot_version_jetbrains();
            final Object other$copilot_version_jetbrains = other.getCopilot_version_jetbrains();
            // Null-safe comparison: null matches only null, and otherwise the receiver's equals
            // decides. The same form repeats for every remaining string field.
            if (this$copilot_version_jetbrains == null ? other$copilot_version_jetbrains != null : !this$copilot_version_jetbrains.equals(other$copilot_version_jetbrains))
                return false;
            final Object this$copilot_version_vscode = this.getCopilot_version_vscode();
            final Object other$copilot_version_vscode = other.getCopilot_version_vscode();
            if (this$copilot_version_vscode == null ? other$copilot_version_vscode != null : !this$copilot_version_vscode.equals(other$copilot_version_vscode))
                return false;
            final Object this$default_framework = this.getDefault_framework();
            final Object other$default_framework = other.getDefault_framework();
            if (this$default_framework == null ? other$default_framework != null : !this$default_framework.equals(other$default_framework))
                return false;
            final Object this$default_lang = this.getDefault_lang();
            final Object other$default_lang = other.getDefault_lang();
            if (this$default_lang == null ? other$default_lang != null : !this$default_lang.equals(other$default_lang))
                return false;
            final Object this$dist_versions = this.getDist_versions();
            final Object other$dist_versions = other.getDist_versions();
            if (this$dist_versions == null ? other$dist_versions != null : !this$dist_versions.equals(other$dist_versions))
                return false;
            final Object this$frameworks = this.getFrameworks();
            final Object other$frameworks = other.getFrameworks();
            if (this$frameworks == null ? other$frameworks != null : !this$frameworks.equals(other$frameworks))
                return false;
            final Object this$is_new_vscode = this.getIs_new_vscode();
            final Object other$is_new_vscode = other.getIs_new_vscode();
            if (this$is_new_vscode == null ? other$is_new_vscode != null : !this$is_new_vscode.equals(other$is_new_vscode))
                return false;
            final Object this$lang = this.getLang();
            final Object other$lang = other.getLang();
            if (this$lang == null ? other$lang != null : !this$lang.equals(other$lang)) return false;
            final Object this$push_msg_time = this.getPush_msg_time();
            final Object other$push_msg_time = other.getPush_msg_time();
            if (this$push_msg_time == null ? other$push_msg_time != null : !this$push_msg_time.equals(other$push_msg_time))
                return false;
            final Object this$push_msg_time_window = this.getPush_msg_time_window();
            final Object other$push_msg_time_window = other.getPush_msg_time_window();
            if (this$push_msg_time_window == null ? other$push_msg_time_window != null : !this$push_msg_time_window.equals(other$push_msg_time_window))
                return false;
            final Object this$url = this.getUrl();
            final Object other$url = other.getUrl();
            if (this$url == null ? other$url != null : !this$url.equals(other$url)) return false;
            final Object this$version = this.getVersion();
            final Object other$version = other.getVersion();
            if (this$version == null ? other$version != null : !this$version.equals(other$version)) return false;
            final Object this$version_detail = this.getVersion_detail();
            final Object other$version_detail = other.getVersion_detail();
            if (this$version_detail == null ? other$version_detail != null : !this$version_detail.equals(other$version_detail))
                return false;
            // Reached only when no field differed.
            return true;
        }

        /**
         * A subclass that adds fields would override this to accept only its own type, so a plain
         * Response never compares equal to it.
         */
        protected boolean canEqual(final Object other) {
            return other instanceof Response;
        }

        /**
         * Combines exactly the fields that equals compares, in a fixed order, so equal objects
         * always produce the same hash.
         */
        @Override
        public int hashCode() {
            // Each step multiplies by 59 and adds the next field's value, and a null string adds
            // 43. For example, refresh interval 60 and time window 0 give 1*59+60=119, then
            // 119*59+0=7021, then a null jetbrains version gives 7021*59+43=414282.
            final int PRIME = 59;
            int result = 1;
            // Ints add their raw value. The running product overflows and wraps silently once it
            // grows, which does not matter for hashing.
            result = result * PRIME + this.getConfig_refresh_interval();
            result = result * PRIME + this.getTime_window();
            final Object $copilot_version_jetbrains = this.getCopilot_version_jetbrains();
            result = result * PRIME + ($copilot_version_jetbrains == null ? 43 : $copilot_version_jetbrains.hashCode());
            final Object $copilot_version_vscode = this.getCopilot_version_vscode();
            result = result * PRIME + ($copilot_version_vscode == null ? 43 : $copilot_version_vscode.hashCode());
            final Object $default_framework = this.getDefault_framework();
            result = result * PRIME + ($default_framework == null ? 43 : $default_framework.hashCode());
            final Object $default_lang = this.getDefault_lang();
            result = result * PRIME + ($default_lang == null ? 43 : $default_lang.hashCode());
            final Object $dist_versions = this.getDist_versions();
            result = result * PRIME + ($dist_versions == null ? 43 : $dist_versions.hashCode());
            final Object $frameworks = this.getFrameworks();
            result = result * PRIME + ($frameworks == null ? 43 : $frameworks.hashCode());
            final Object $is_new_vscode = this.getIs_new_vscode();
            result = result * PRIME + ($is_new_vscode == null ? 43 : $is_new_vscode.hashCode());
            final Object $lang = this.getLang();
            result = result * PRIME + ($lang == null ? 43 : $lang.hashCode());
            final Object $push_msg_time = this.getPush_msg_time();
            result = result * PRIME + ($push_msg_time == null ? 43 : $push_msg_time.hashCode());
            final Object $push_msg_time_window = this.getPush_msg_time_window();
            result = result * PRIME + ($push_msg_time_window == null ? 43 : $push_msg_time_window.hashCode());
            final Object $url = this.getUrl();
            result = result * PRIME + ($url == null ? 43 : $url.hashCode());
            final Object $version = this.getVersion();
            result = result * PRIME + ($version == null ? 43 : $version.hashCode());
            final Object $version_detail = this.getVersion_detail();
            result = result * PRIME + ($version_detail == null ? 43 : $version_detail.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // Prints every field in declaration order as name=value, with null strings shown as
            // the word null. Unlike equals, the two ints appear in their declared positions rather
            // than first.
            return "UnitTestGetConfigRpcResponse.Response(config_refresh_interval=" + this.getConfig_refresh_interval() + ", copilot_version_jetbrains=" + this.getCopilot_version_jetbrains() + ", copilot_version_vscode=" + this.getCopilot_version_vscode() + ", default_framework=" + this.getDefault_framework() + ", default_lang=" + this.getDefault_lang() + ", dist_versions=" + this.getDist_versions() + ", frameworks=" + this.getFrameworks() + ", is_new_vscode=" + this.getIs_new_vscode() + ", lang=" + this.getLang() + ", push_msg_time=" + this.getPush_msg_time() + ", push_msg_time_window=" + this.getPush_msg_time_window() + ", time_window=" + this.getTime_window() + ", url=" + this.getUrl() + ", version=" + this.getVersion() + ", version_detail=" + this.getVersion_detail() + ")";
        }
    }
}
