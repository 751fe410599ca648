/*
 * Names the bundled executables, the start page and the webview address. Each executable has one
 * name per operating system and architecture, and only the Windows name ends in .exe. The webview
 * strings are built from the scheme and host constants.
 */
package com.tencent.code.intel.common;

public class Resources {

    // fusion
    public static final String FUSION_SERVER_DIR = "bin";
    /**
     * The directory name and the file name are separate constants, so a caller has to join them to
     * get a path.
     */
    public static final String FUSION_SERVER_WINDOWS_X64 = "fusion-win-x64.exe";
    public static final String FUSION_SERVER_LINUX_ARM64 = "fusion-linux-arm64";
    public static final String FUSION_SERVER_LINUX_X64 = "fusion-linux-x64";
    public static final String FUSION_SERVER_MACOS_X64 = "fusion-macos-x64";
    public static final String FUSION_SERVER_MACOS_ARM64 = "fusion-macos-arm64";

    // language-server
    public static final String LANGUAGE_SERVER_DIR = "language-server";
    /**
     * The same five-platform naming scheme as the fusion names, with a different prefix.
     */
    public static final String LANGUAGE_SERVER_WINDOWS_X64 = "language-server-win-x64.exe";
    public static final String LANGUAGE_SERVER_LINUX_ARM64 = "language-server-linux-arm64";
    public static final String LANGUAGE_SERVER_LINUX_X64 = "language-server-linux-x64";
    public static final String LANGUAGE_SERVER_MACOS_X64 = "language-server-macos-x64";
    public static final String LANGUAGE_SERVER_MACOS_ARM64 = "language-server-macos-arm64";

    // 开始页面
    public static final String QUICKSTART_PAGE_DIR = "quickstart";
    public static final String QUICKSTART_PAGE_NAME = "jetbrains.html";

    // JetBrains
    public static final String JETBRAINS_SCHEME = "https";
    public static final String JETBRAINS_RESOURCE_FOLDER_NAME = "html";
    public static final String JETBRAINS_RESOURCE_WEBVIEW_NAME = "webview";
    public static final String JETBRAINS_RESOURCE_WEBVIEW_INDEX = "chat.html";

    public static final String JETBRAINS_WEBVIEW_HOST = "gongfeng-copilot-jetbrains";

    /**
     * Joins the scheme, "://" and the host. All operands are literals, so the result is a
     * compile-time constant that the compiler inlines into callers, and those callers must be
     * recompiled when it changes.
     */
    public static final String JETBRAINS_WEBVIEW_TARGET = JETBRAINS_SCHEME + "://" + JETBRAINS_WEBVIEW_HOST;
    /**
     * Adds "/index.html" to the origin above, so a change to the scheme or host moves this URL
     * with it.
     */
    public static final String JETBRAINS_WEBVIEW_URL = JETBRAINS_WEBVIEW_TARGET + "/index.html";
}
