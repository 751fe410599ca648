/*
 * JavaScript snippets and one settings key for the chat web view, held as plain strings. The theme
 * scripts remove both theme classes from the body before toggling one back, so the body ends with
 * exactly one of them whatever it had before. The other snippets set a platform flag and a proxy
 * address on window, add a UTF-8 meta tag, a stylesheet link or a style element to the head, or
 * define a postMessage bridge object.
 */
package com.tencent.code.intel.ui.sidebar.conversation.webview;

/**
 * All fields are public static and not final, so any code can reassign them. The bracketed tokens
 * [jsonStr] and [styleString] are literal text here, and nothing in this class replaces them.
 */
public class ChatConstant {
    // 需要执行的js脚本，用于做浅色主题处理
    public static String SCRIPT_LIGHT_THEME = "if (document.body.classList.contains('vscode-light')) {\n" +
            "  document.body.classList.remove('vscode-light');\n" +
            "}\n" +
            "if (document.body.classList.contains('vscode-dark')) {\n" +
            "  document.body.classList.remove('vscode-dark');\n" +
            "}\n" +
            "document.body.classList.toggle('vscode-light');";

    // 需要执行的js脚本，用于做深色主题处理
    public static String SCRIPT_DARK_THEME = "if (document.body.classList.contains('vscode-light')) {\n" +
            "  document.body.classList.remove('vscode-light');\n" +
            "}\n" +
            "if (document.body.classList.contains('vscode-dark')) {\n" +
            "  document.body.classList.remove('vscode-dark');\n" +
            "}\n" +
            "document.body.classList.toggle('vscode-dark');";

    //标记平台类型
    public static String SCRIPT_PLATFORM = "window.platform = 'jetbrains';";

    //代理地址
    public static String SCRIPT_PROTECT = "window.proxyHost = 'https://proxy.example/search/code_generation'";


    //设置编码
    public static String SCRIPT_META_UTF8 = "var meta = document.createElement('meta');\n" +
            "meta.setAttribute('charset', 'UTF-8');\n" +
            "var head = document.getElementsByTagName('head')[0];\n" +
            "head.appendChild(meta);";

    //引入样式文件
    public static String SCRIPT_STYLE_FILE = "var link = document.createElement('link');\n" +
            "link.setAttribute('rel', 'stylesheet');\n" +
            "link.setAttribute('href', 'chat-theme.css');\n" +
            "var head = document.getElementsByTagName('head')[0];\n" +
            "head.appendChild(link);";

    // js和插件进行消息沟通
    public static String SCRIPT_HOST_API = "window.acquireHostApi = {\n" +
            "postMessage: (msg)=> {\n" +
            "const jsonStr = JSON.stringify(msg);[jsonStr]}\n" +
            "}";

    //注入全局样式
    public static String SCRIPT_STYLE = "var style = document.createElement('style');\n" +
            "style.innerHTML = '[styleString]';\n" +
            "document.head.appendChild(style);";

    /**
     * Unlike the other fields, this is not a script but the name of an IDE setting for the
     * browser's developer tools context menu.
     */
    public static String CONFIG_DEVTOOLS = "ide.browser.jcef.contextMenu.devTools.enabled";
}
