/*
 * Sends the IDE's current color theme name to the extension host as a one-argument
 * "$onColorThemeChange" request and ignores whatever reply comes back.
 */
package com.tencent.code.intel.apibridge.extension.extension.theming;

import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;

import java.util.List;

/**
 * Proxy for IDE to extension host theme synchronization
 */
public class ExtHostTheming {

    public static void onColorThemeChange(String colorTheme, RPCProtocol rpcChannel) {
        List<Object> params = List.of(colorTheme);
        rpcChannel.sendReq(ExtHostTheming.class.getSimpleName(), "$onColorThemeChange", params, result -> {
        });
    }
}
