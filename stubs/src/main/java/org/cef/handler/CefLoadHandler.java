// Stand-in for the JCEF API (org.cef.handler.CefLoadHandler): only what the plug-in uses.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.network.CefRequest;

public interface CefLoadHandler {
    enum ErrorCode {
        /**
         * Only three of JCEF's many load error codes are defined here.
         */
        ERR_FAILED(-2), ERR_FILE_NOT_FOUND(-6), ERR_INTERNET_DISCONNECTED(-106);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType);

    void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode);

    void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl);
}
