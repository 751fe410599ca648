/*
 * Error data of a failed request: the HTTP status, whether the network or the server failed, and
 * the error the service returned.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Data
public class NetworkErrorBean extends BaseBean {
    private int code;
    private int httpStatusCode;
    private boolean networkError;
    private boolean nonServerResponse;
    private boolean canceled;
    private String stack;
    private ErrorInfo errorInfo;

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class ErrorInfo {
        private int code;
    }
}
