/*
 * Holds JavaScript snippets and one setting key for the embedded chat page. The scripts set the
 * theme, the platform flag, the proxy host, the charset, stylesheets and inline styles, and bridge
 * messages back to the IDE. Two of the snippets are templates with bracketed markers that other
 * code swaps for real text before running them. Every field is a mutable static string shared
 * process-wide.
 */
package com.tencent.code.intel.ui.sidebar.conversation.webview;

/**
 * webview相关常量
 */
public class ChatConstant {
    /**
     * 控制聊天页面切换主题
     */
    public static String SCRIPT_LIGHT_THEME = "if (document.body.classList.contains('vscode-light')) {\n" +
            "  document.body.classList.remove('vscode-light');\n" +
            "}\n" +
            "if (document.body.classList.contains('vscode-dark')) {\n" +
            "  document.body.classList.remove('vscode-dark');\n" +
            "}\n" +
            "document.body.classList.toggle('vscode-light');";

    /**
     * As in the light script, both theme classes are removed before the toggle, so the toggle
     * always adds the dark class. Running either script any number of times leaves exactly one
     * theme class on the body.
     */
    public static String SCRIPT_DARK_THEME = "if (document.body.classList.contains('vscode-light')) {\n" +
            "  document.body.classList.remove('vscode-light');\n" +
            "}\n" +
            "if (document.body.classList.contains('vscode-dark')) {\n" +
            "  document.body.classList.remove('vscode-dark');\n" +
            "}\n" +
            "document.body.classList.toggle('vscode-dark');";

    /**
     * 在js中设置平台
     */
    public static String SCRIPT_PLATFORM = "window.platform = 'jetbrains';";
    /**
     * 在js中设置代理地址
     */
    public static String SCRIPT_PROTECT = "window.proxyHost = 'https://codesearch.example/search/code_generation'";

    /**
     * 在html中加入UTF-8字符集meta标签
     */
    public static String SCRIPT_META_UTF8 = "var meta = document.createElement('meta');\n" +
            "meta.setAttribute('charset', 'UTF-8');\n" +
            "var head = document.getElementsByTagName('head')[0];\n" +
            "head.appendChild(meta);";

    /**
     * 添加样式表link标签
     */
    public static String SCRIPT_STYLE_FILE = "var link = document.createElement('link');\n" +
            "link.setAttribute('rel', 'stylesheet');\n" +
            "var head = document.getElementsByTagName('head')[0];\n" +
            "head.appendChild(link);";

    /**
     * js中模拟插件宿主api函数 =》 网页向ide发消息，[jsonStr] 处替换为实际的转发调用
     */
    public static String SCRIPT_HOST_API = "window.parent = {\n" +
            "postMessage: (msg)=> {\n" +
            "const jsonStr = JSON.stringify(msg);" +
            "[jsonStr]" +
            "}\n" +
            "}";

    /**
     * 添加样式，[styleString] 处替换为样式内容
     */
    public static String SCRIPT_STYLE = "var style = document.createElement('style');\n" +
            "style.innerHTML = '[styleString]';\n" +
            "document.head.appendChild(style);";

    /**
     * This is a setting key, not a script. It names the IDE registry entry that decides whether
     * the embedded browser's context menu offers developer tools.
     */
    public static String CONFIG_DEVTOOLS = "ide.browser.jcef.contextMenu.devTools.enabled";
}
