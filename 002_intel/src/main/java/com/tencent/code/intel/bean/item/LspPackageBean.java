/*
 * Bundles one LSP request with its response, a callback typed by the response subtype T, and a
 * canTimeOut flag that defaults to true. The class only carries these values through setters and
 * getters and imposes no call order. The response is held as BaseResponse rather than T, so
 * nothing here ties a stored response to the callback's type. equals, hashCode and toString cover
 * all four fields.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.callback.LspCallback;

/**
 * LSP数据包
 */
public class LspPackageBean<T extends BaseResponse> {

    /**
     * 请求对象
     */
    private BaseRequest request;

    /**
     * 响应对象
     */
    private BaseResponse response;

    /**
     * 请求回调
     */
    private LspCallback<T> lspCallback;

    /**
     * 是否可以超时
     */
    private boolean canTimeOut = true;

    public BaseRequest getRequest() {
        return request;
    }

    public BaseResponse getResponse() {
        return response;
    }

    /**
     * The callback is typed by T, while getResponse returns plain BaseResponse, so any code
     * joining the two must bridge that type gap itself.
     */
    public LspCallback<T> getLspCallback() {
        return lspCallback;
    }

    /**
     * Stays true unless setCanTimeOut(false) is called.
     */
    public boolean isCanTimeOut() {
        return canTimeOut;
    }

    public void setRequest(BaseRequest request) {
        this.request = request;
    }

    public void setResponse(BaseResponse response) {
        this.response = response;
    }

    public void setLspCallback(LspCallback<T> lspCallback) {
        this.lspCallback = lspCallback;
    }

    public void setCanTimeOut(boolean canTimeOut) {
        this.canTimeOut = canTimeOut;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof LspPackageBean)) return false;
        final LspPackageBean<?> other = (LspPackageBean<?>) o;
        if (!other.canEqual(this)) return false;
        // The primitive flag is compared first, before the three reference fields, which are
        // compared null-safely.
        if (this.isCanTimeOut() != other.isCanTimeOut()) return false;
        final Object this$request = this.getRequest();
        final Object other$request = other.getRequest();
        if (this$request == null ? other$request != null : !this$request.equals(other$request)) return false;
        final Object this$response = this.getResponse();
        final Object other$response = other.getResponse();
        if (this$response == null ? other$response != null : !this$response.equals(other$response)) return false;
        // Unless the callback class overrides equals, this is an identity comparison, so two
        // packages match only when they share the same callback object.
        final Object this$lspCallback = this.getLspCallback();
        final Object other$lspCallback = other.getLspCallback();
        if (this$lspCallback == null ? other$lspCallback != null : !this$lspCallback.equals(other$lspCallback))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof LspPackageBean;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The flag adds 79 when true and 97 when false. With the flag true and the other fields
        // null: 1*59+79=138, 138*59+43=8185, 8185*59+43=482958, 482958*59+43=28494565.
        result = result * PRIME + (this.isCanTimeOut() ? 79 : 97);
        final Object $request = this.getRequest();
        result = result * PRIME + ($request == null ? 43 : $request.hashCode());
        final Object $response = this.getResponse();
        result = result * PRIME + ($response == null ? 43 : $response.hashCode());
        final Object $lspCallback = this.getLspCallback();
        result = result * PRIME + ($lspCallback == null ? 43 : $lspCallback.hashCode());
        return result;
    }

    /**
     * The output includes the callback's own toString, which for a class that does not override it
     * is just the class name and hash.
     */
    public String toString() {
        return "LspPackageBean(request=" + this.getRequest() + ", response=" + this.getResponse() + ", lspCallback=" + this.getLspCallback() + ", canTimeOut=" + this.isCanTimeOut() + ")";
    }
}
