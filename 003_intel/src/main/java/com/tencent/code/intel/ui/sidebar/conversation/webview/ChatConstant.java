/*
 * JavaScript snippets, held as Java strings, for a JCEF chat page: theme switching, platform and
 * proxy globals, charset and style injection, a bridge that replaces window.parent, and installers
 * that route link clicks, pasted or dropped images and clipboard reads to the host. The link,
 * paste and drop scripts all send through window.parent.postMessage, so they reach the host only
 * after SCRIPT_HOST_API has put its replacement in place. In a top-level page, window.parent is
 * otherwise the page's own window.
 */
package com.tencent.code.intel.ui.sidebar.conversation.webview;

public class ChatConstant {
    /**
     * Both theme classes are removed first, so the final toggle always adds 'vscode-light' and the
     * body ends up with exactly one of the two classes, however often the script runs.
     */
    public static String SCRIPT_LIGHT_THEME="if (document.body.classList.contains('vscode-light')) {\n" +
            "  document.body.classList.remove('vscode-light');\n" +
            "}\n" +
            "if (document.body.classList.contains('vscode-dark')) {\n" +
            "  document.body.classList.remove('vscode-dark');\n" +
            "}\n" +
            "document.body.classList.toggle('vscode-light');";

    /**
     * These are the same steps as SCRIPT_LIGHT_THEME with the class swapped, so switching back and
     * forth never leaves both classes on the body.
     */
    public static String SCRIPT_DARK_THEME="if (document.body.classList.contains('vscode-light')) {\n" +
            "  document.body.classList.remove('vscode-light');\n" +
            "}\n" +
            "if (document.body.classList.contains('vscode-dark')) {\n" +
            "  document.body.classList.remove('vscode-dark');\n" +
            "}\n" +
            "document.body.classList.toggle('vscode-dark');";
    public static String SCRIPT_PLATFORM="window.platform = 'jetbrains';";

    /**
     * Assigns a fixed endpoint string to window.proxyHost for page code to use.
     */
    public static String SCRIPT_PROTECT="window.proxyHost = 'https://code-proxy.example/search/code_generation'";

    /**
     * Appends the charset meta element after whatever the first head element already contains.
     */
    public static String SCRIPT_META_UTF8="var meta = document.createElement('meta');\n" +
            "meta.setAttribute('charset', 'UTF-8');\n" +
            "var head = document.getElementsByTagName('head')[0];\n" +
            "head.appendChild(meta);";


    /**
     * Appends a rel=stylesheet link element to the first head element; this string sets no other
     * attribute on it.
     */
    public static  String SCRIPT_STYLE_FILE = "var link = document.createElement('link');\n" +
            "link.setAttribute('rel', 'stylesheet');\n" +
            "var head = document.getElementsByTagName('head')[0];\n" +
            "head.appendChild(link);";


    /**
     * postMessage serializes its argument into jsonStr. Evaluated as written, the [jsonStr] after
     * it is an array literal that is built and dropped, so a message leaves the page only once
     * that token is replaced with a call that takes jsonStr.
     */
    public static  String SCRIPT_HOST_API = "window.parent = {\n" +
            "postMessage: (msg)=> {\n" +
            "const jsonStr = JSON.stringify(msg);[jsonStr]}\n" +
            "}";

    /**
     * [styleString] sits inside a single-quoted JavaScript literal. Any CSS put there must have
     * its single quotes, backslashes and line breaks escaped, or the script will not parse.
     */
    public static  String SCRIPT_STYLE="var style = document.createElement('style');\n" +
            "style.innerHTML = '[styleString]';\n" +
            "document.head.appendChild(style);";
    /**
     * This is a setting key that names the developer-tools entry of the JCEF context menu; only
     * the key text is held here.
     */
    public static  String CONFIG_DEVTOOLS="ide.browser.jcef.contextMenu.devTools.enabled";

    /**
     * The window flag keeps repeated injection to one listener per page. Listening in the capture
     * phase lets it see clicks before page handlers do. It climbs from the target to the nearest
     * anchor, and only http: or https: hrefs are cancelled and posted as __openExternalLink, so
     * relative and other links behave as usual.
     */
    public static String SCRIPT_LINK_INTERCEPTOR="(function() {\n" +
            "  if (window.__linkInterceptorInstalled) return;\n" +
            "  window.__linkInterceptorInstalled = true;\n" +
            "  console.log('[LinkInterceptor] Installing link interceptor');\n" +
            "  document.addEventListener('click', function(e) {\n" +
            "    var target = e.target;\n" +
            "    while (target && target.tagName !== 'A') {\n" +
            "      target = target.parentElement;\n" +
            "    }\n" +
            "    if (target && target.tagName === 'A') {\n" +
            "      var href = target.getAttribute('href');\n" +
            "      console.log('[LinkInterceptor] Link clicked:', href);\n" +
            "      if (href && (href.startsWith('http://') || href.startsWith('https://'))) {\n" +
            "        e.preventDefault();\n" +
            "        e.stopPropagation();\n" +
            "        console.log('[LinkInterceptor] Opening external link:', href);\n" +
            "        if (window.parent && window.parent.postMessage) {\n" +
            "          window.parent.postMessage({ type: '__openExternalLink', url: href });\n" +
            "        } else {\n" +
            "          console.error('[LinkInterceptor] window.parent.postMessage not available');\n" +
            "        }\n" +
            "      }\n" +
            "    }\n" +
            "  }, true);\n" +
            "})();";

    /**
     * Each clipboard item whose MIME type contains 'image' is read as a base64 data URL and posted
     * as __pasteImage, with a default file name when the file has none. preventDefault is never
     * called, so the page still receives its normal paste, and the let binding ties each onload to
     * its own file.
     */
    public static String SCRIPT_PASTE_INTERCEPTOR="(function() {\n" +
            "  if (window.__pasteInterceptorInstalled) return;\n" +
            "  window.__pasteInterceptorInstalled = true;\n" +
            "  console.log('[PasteInterceptor] Installing paste interceptor');\n" +
            "  document.addEventListener('paste', function(e) {\n" +
            "    var items = e.clipboardData && e.clipboardData.items;\n" +
            "    if (!items) return;\n" +
            "    for (var i = 0; i < items.length; i++) {\n" +
            "      var item = items[i];\n" +
            "      if (item.type.indexOf('image') !== -1) {\n" +
            "        console.log('[PasteInterceptor] Image found in clipboard, type:', item.type);\n" +
            "        let file = item.getAsFile();\n" +
            "        if (file) {\n" +
            "          var reader = new FileReader();\n" +
            "          reader.onload = function(event) {\n" +
            "            var base64Data = event.target.result;\n" +
            "            console.log('[PasteInterceptor] Image converted to base64, size:', base64Data.length);\n" +
            "            if (window.parent && window.parent.postMessage) {\n" +
            "              window.parent.postMessage({\n" +
            "                type: '__pasteImage',\n" +
            "                data: base64Data,\n" +
            "                mimeType: file.type,\n" +
            "                fileName: file.name || 'pasted-image.png'\n" +
            "              });\n" +
            "            }\n" +
            "          };\n" +
            "          reader.readAsDataURL(file);\n" +
            "        }\n" +
            "      }\n" +
            "    }\n" +
            "  }, true);\n" +
            "})();";


    /**
     * Cancelling dragover is what lets the browser fire drop at all. On drop, preventDefault runs
     * only when an image file is present, so non-image drops keep their default handling. Each
     * image is posted separately as __dropImage.
     */
    public static String SCRIPT_DROP_INTERCEPTOR="(function() {\n" +
            "  if (window.__dropInterceptorInstalled) return;\n" +
            "  window.__dropInterceptorInstalled = true;\n" +
            "  console.log('[DropInterceptor] Installing drop interceptor');\n" +
            "  document.addEventListener('dragover', function(e) {\n" +
            "    e.preventDefault();\n" +
            "  }, true);\n" +
            "  document.addEventListener('drop', function(e) {\n" +
            "    var files = e.dataTransfer && e.dataTransfer.files;\n" +
            "    if (!files || files.length === 0) return;\n" +
            "    for (var i = 0; i < files.length; i++) {\n" +
            "      let file = files[i];\n" +
            "      if (file.type.indexOf('image') !== -1) {\n" +
            "        console.log('[DropInterceptor] Image dropped, type:', file.type, 'name:', file.name);\n" +
            "        e.preventDefault();\n" +
            "        var reader = new FileReader();\n" +
            "        reader.onload = function(event) {\n" +
            "          var base64Data = event.target.result;\n" +
            "          console.log('[DropInterceptor] Image converted to base64, size:', base64Data.length);\n" +
            "          if (window.parent && window.parent.postMessage) {\n" +
            "            window.parent.postMessage({\n" +
            "              type: '__dropImage',\n" +
            "              data: base64Data,\n" +
            "              mimeType: file.type,\n" +
            "              fileName: file.name\n" +
            "            });\n" +
            "          }\n" +
            "        };\n" +
            "        reader.readAsDataURL(file);\n" +
            "      }\n" +
            "    }\n" +
            "  }, true);\n" +
            "})();";

    /**
     * window.__readClipboard returns a Promise whose executor runs the text placed at
     * [CLIPBOARD_QUERY_INJECT], with resolve and reject in scope. Anything that text throws
     * synchronously rejects the promise.
     */
    public static String SCRIPT_CLIPBOARD_BRIDGE_TEMPLATE="(function() {\n" +
            "  if (window.__clipboardBridgeInstalled) return;\n" +
            "  window.__clipboardBridgeInstalled = true;\n" +
            "  console.log('[ClipboardBridge] Installing clipboard bridge');\n" +
            "  window.__readClipboard = function() {\n" +
            "    return new Promise(function(resolve, reject) {\n" +
            "      try {\n" +
            "        [CLIPBOARD_QUERY_INJECT]\n" +
            "      } catch (e) {\n" +
            "        reject(e);\n" +
            "      }\n" +
            "    });\n" +
            "  };\n" +
            "  console.log('[ClipboardBridge] Clipboard bridge installed, window.__readClipboard available');\n" +
            "})();";
}
