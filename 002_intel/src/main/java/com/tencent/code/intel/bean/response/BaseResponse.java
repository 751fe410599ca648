/*
 * JSON-RPC message read from the language server: a reply (id with result or error), a
 * notification (method with params) or a request the server sends (id, method and params). Typed
 * responses copy a raw one through the copy constructor and read result or params.
 */
package com.tencent.code.intel.bean.response;

import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.BaseEditorBean;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Data
public class BaseResponse extends BaseEditorBean {
    private String jsonrpc = "2.0";
    private Long id;
    private String method = "";
    private Object result;
    private Object params;
    private ResponseError error;
    /**
     * 收到响应的时间
     */
    private transient long end;

    public BaseResponse(BaseResponse baseResponse) {
        super(baseResponse.getEditor(), baseResponse.getProject());
        this.jsonrpc = baseResponse.getJsonrpc();
        this.id = baseResponse.getId();
        this.method = baseResponse.getMethod();
        this.result = baseResponse.getResult();
        this.params = baseResponse.getParams();
        this.error = baseResponse.getError();
        this.end = baseResponse.getEnd();
    }

    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    @Data
    public static class ResponseError extends BaseBean {
        private int code;
        private String message;
        private Object data;
    }
}
