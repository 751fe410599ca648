/*
 * Opens links in a browser or in an IDE HTML editor tab, converts Markdown to HTML with flexmark,
 * and parses small URL parts: code ranges in fragments, endpoint hosts and ports, query strings
 * and a port check. Most Markdown helpers start from getMutableDataSet, which escapes raw HTML,
 * while convertMarkdownToHtml uses flexmark defaults. The browser and editor helpers report
 * failure through logs or a boolean; only browseWithException throws. All members are static and
 * keep no state between calls.
 */
package com.tencent.code.intel.util;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.fileEditor.impl.HTMLEditorProvider;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.vladsch.flexmark.ext.tables.TablesExtension;
import com.vladsch.flexmark.ext.toc.TocExtension;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.ast.Document;
import com.vladsch.flexmark.util.ast.Node;
import com.vladsch.flexmark.util.data.MutableDataHolder;
import com.vladsch.flexmark.util.data.MutableDataSet;

import java.awt.Desktop;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;

public class URLUtils {

    /**
     * 尝试用多种方式打开链接
     *
     * @param url 链接地址
     * @return 是否成功打开
     */
    public static boolean browse(String url) {
        LogManager.info(URLUtils.class, "browse-" + url);
        // result records whether a step managed to hand the URL off. Each later fallback runs only
        // while it is still false.
        boolean result = false;
        try {
            // getDesktop throws on headless or unsupported systems; the catch below turns that
            // into a fall-through to BrowserUtil.
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                desktop.browse(URI.create(url));
                result = true;
            }
        } catch (Exception e) {
            LogManager.info(URLUtils.class, "Desktop-browse-error:" + e.toString());
        }

        if (!result) {
            try {
                LogManager.info(URLUtils.class, "BrowserUtil.browse:" + url);
                //而 BrowserUtil 提供了一个简洁易记的方法 browse，它内部会调用平台相关的默认浏览器
                BrowserUtil.browse(URI.create(url));
                result = true;
            } catch (Exception e) {
                LogManager.info(URLUtils.class, "BrowserUtil-browse-error:" + e.toString());
            }
        }

        if (!result) {
            try {
                LogManager.info(URLUtils.class, "Shell browse:" + url);
                // The OS is chosen by substrings of os.name. An OS that matches none of the three
                // checks leaves result false.
                String os = System.getProperty("os.name").toLowerCase();
                Runtime rt = Runtime.getRuntime();

                if (os.contains("win")) {
                    // For Windows
                    rt.exec(new String[]{"rundll32", "url.dll,FileProtocolHandler", url});
                    result = true;
                } else if (os.contains("mac")) {
                    // For macOS
                    rt.exec(new String[]{"open", url});
                    result = true;
                } else if (os.contains("nix") || os.contains("nux") || os.contains("aix")) {
                    // For Unix or Linux
                    String[] browsers = {"xdg-open", "gnome-open", "kde-open"};
                    // exec throws IOException when a command cannot be started, so the loop moves
                    // on to the next opener. Success here means only that a process started, not
                    // that a page opened.
                    for (String browser : browsers) {
                        try {
                            rt.exec(new String[]{browser, url});
                            result = true;
                            break;
                        } catch (IOException ignored) {
                        }
                    }
                }
            } catch (Exception e) {
                LogManager.info(URLUtils.class, "Shell-browse-error:" + e.toString());
            }
        }
        return result;
    }

    /**
     * 方法会在报错的情况下，返回异常到外层，有些场景下需要外部根据异常信息又进一步的操作
     *
     * @param url 链接地址
     * @throws Exception 浏览器接口异常
     */
    public static void browseWithException(String url) throws Exception {
        LogManager.info(URLUtils.class, "browse-" + url);
        // 通过 Desktop API 打开网页
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            try {
                desktop.browse(URI.create(url));
            } catch (Exception e) {
                throw new Exception("browse-error:" + e.toString());
            }
        } else {
            // 如果不支持 Desktop，可以提供一个错误信息或使用其他方法打开浏览器
            LogManager.info(URLUtils.class, "不支持:Desktop，尝试另外一种方式打开：" + url);
            try {
                //而 BrowserUtil 提供了一个简洁易记的方法 browse，它内部会调用平台相关的默认浏览器
                BrowserUtil.browse(URI.create(url));
            } catch (Exception e) {
                throw new Exception("不支持打开链接:" + e.toString());
            }
        }
    }

    public static void openUrlOnWindow(Project project, String urlTitle, String url) {
        try {
            // The four-parameter overload is looked up by reflection and invoked with no instance,
            // as a static method. A failed lookup or call is only logged, and no tab opens.
            Method openEditorMethod = HTMLEditorProvider.class.getMethod("openEditor", Project.class, String.class, String.class, String.class);
            openEditorMethod.invoke(null, project, urlTitle, url, null);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LogManager.info(URLUtils.class, "openUrlOnWindow error:" + e.toString());
        }
    }

    public static void openHtmlOnWindow(Project project, String htmlTitle, String html) {
        try {
            // Works like openUrlOnWindow, but uses the three-parameter overload, which takes HTML
            // text instead of a URL.
            Method openEditorMethod = HTMLEditorProvider.class.getMethod("openEditor", Project.class, String.class, String.class);
            openEditorMethod.invoke(null, project, htmlTitle, html);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LogManager.info(URLUtils.class, "openHtmlOnWindow error:" + e.toString());
        }
    }

    public static String convertHttpToMarkdownLink(String httpText, String httpLink) {
        // Nothing is escaped, so a ']' in the text or a ')' in the link ends the Markdown early;
        // for example, 'Help' and 'a.html' give '[Help](a.html)'.
        return "[" + httpText + "](" + httpLink + ")";
    }

    public static String convertMarkdownToHtml(String markdownText) {
        // Parse the Markdown text
        Parser parser = Parser.builder().build();
        Node document = parser.parse(markdownText);

        // Render the document to HTML
        HtmlRenderer renderer = HtmlRenderer.builder().build();
        return renderer.render(document);
    }

    public static String convertToEscapeHtml(String originText) {
        // Parsing runs on a ThreadManager thread so it can be abandoned. After 3 seconds, or on
        // failure or interruption, the original Markdown is returned unchanged instead of HTML.
        Future<String> future = ThreadManager.getInstance().runThread(() -> {
            MutableDataHolder options = getMutableDataSet();

            // ESCAPE_HTML is added on top of the shared options, and table and table-of-contents
            // syntax are enabled only in this converter.
            options.set(Parser.EXTENSIONS, Arrays.asList(TocExtension.create(), TablesExtension.create()));
            // GitHub单行换行转<br>
            options.set(HtmlRenderer.SOFT_BREAK, "<br />\n");
            options.set(HtmlRenderer.ESCAPE_HTML, true);
            Parser parser = Parser.builder(options).build();
            Node document = parser.parse(originText);

            // Render the document to HTML
            HtmlRenderer renderer = HtmlRenderer.builder(options).build();
            return renderer.render(document);
        });
        try {
            return future.get(3, TimeUnit.SECONDS); // 等待任务完成
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            LogManager.warn(URLUtils.class, "convertToEscapeHtml error: " + e.toString());
        } finally {
            // Cancelling a finished task has no effect; after a timeout it interrupts the parse
            // that is still running.
            future.cancel(true); // 尝试中断执行中的任务
        }
        return originText;
    }

    public static MutableDataSet getMutableDataSet() {
        // A new set is made on each call, so callers can add options without affecting other
        // conversions.
        MutableDataSet options = new MutableDataSet();
        // 目录锚点
        options.set(HtmlRenderer.GENERATE_HEADER_ID, true);
        // GitHub单行换行转<br>
        options.set(HtmlRenderer.SOFT_BREAK, "<br />\n");
        options.set(HtmlRenderer.HARD_BREAK, "<br />\n");
        // Raw HTML blocks and inline tags are escaped, so they show as text rather than being
        // rendered.
        options.set(HtmlRenderer.ESCAPE_HTML_BLOCKS, true);
        options.set(HtmlRenderer.ESCAPE_INLINE_HTML, true);
        return options;
    }

    /**
     * 获取md转html的前缀，设置标题样式
     */
    public static String getHtmlPrefix() {
        // Keeps headings bold but at body size, so Markdown headings render no larger than the
        // message text.
        return "<style>h1, h2, h3, h4, h5, h6 { font-weight: bold; font-size: 1em; line-height: 1.5em;}</style>";
    }

    public static String handleHtml(String message) {
        // Only the chevrons around a Markdown link are rewritten: '>>[Run](cmd)<<' becomes
        // '&gt;&gt;[Run](cmd)&lt;&lt;', so the link is left for the parser and the marks show as
        // text.
        return message.replaceAll(">>\\[([^\\]]+)\\]\\(([^\\)]+)\\)<<", "&gt;&gt;[$1]($2)&lt;&lt;");
    }

    public static String convertMarkdownToHtmlLink(String markdown) {
        String pattern = "\\[([^\\]]+)\\]\\(([^\\)]+)\\)";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(markdown);
        StringBuffer sb = new StringBuffer();
        // Link text may not contain ']' and the URL may not contain ')'. For example, '[a](b)'
        // becomes '<a href="b ">a</a>', with both parts escaped.
        while (m.find()) {
            String linkText = m.group(1);
            String linkUrl = m.group(2);
            String htmlLink = "<a href=\"" + escapeHtmlText(linkUrl) + " \">" + escapeHtmlText(linkText) + "</a>";
            // quoteReplacement is needed because appendReplacement reads '$' and backslash
            // specially, so a URL containing '$1' would otherwise pull in a group.
            m.appendReplacement(sb, Matcher.quoteReplacement(htmlLink));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String escapeHtmlText(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Escapes the five characters that matter in HTML text and in quoted attributes; for
            // example, 'a<b & "c"' becomes 'a&lt;b &amp; &quot;c&quot;'.
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Markdown整体转html，用于支持历史消息的HTML解析
     *
     * @param message 历史消息转换
     * @return html
     */
    public static String convertToHtml(String message) {
        MutableDataSet options = getMutableDataSet();

        Parser parser = Parser.builder(options).build();
        HtmlRenderer renderer = HtmlRenderer.builder(options).build();

        // handleHtml runs before parsing so the link markers are already entities, and the heading
        // style is put in front of the rendered result.
        Document document = parser.parse(handleHtml(message));
        String result = renderer.render(document);
        return getHtmlPrefix() + result;
    }

    /**
     * 通过 url 截取代码行号
     *
     * @param url 链接地址
     * @return Range
     */
    public static Range getRangeByUrl(String url) {
        Range range = null;
        try {
            // Returns null for a blank URL, for one without '#', for one with nothing after '#',
            // or for a fragment that lacks the L-range pattern.
            if (TextUtils.isBlank(url) || !url.contains("#")) {
                return range;
            }
            if (url.split("#").length > 1) {
                Pattern pattern = Pattern.compile("L(\\d+):(\\d+)-(\\d+):(\\d+)");
                // Only the text between the first '#' and any second one is searched, and the
                // first match wins. For example, 'A.java#L3:1-5:10' gives start (3,1) and end
                // (5,10), with the numbers kept exactly as written.
                Matcher matcher = pattern.matcher(url.split("#")[1]);
                if (matcher.find()) {
                    // The Range exists before the numbers are parsed. A digit group too large for
                    // int throws here, and the catch then returns this Range holding only the
                    // positions set before the failure.
                    range = new Range();
                    range.setStart(new Position(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))));
                    range.setEnd(new Position(Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4))));
                }
            }
        } catch (Exception e) {
            LogManager.warn(URLUtils.class, "getRangeByUrl error: " + e.getMessage());
        }
        return range;
    }

    public static String replaceEndpointHost(String originalURL, String newHost) throws URISyntaxException, MalformedURLException {
        URI uri = new URI(originalURL);

        // newHost is passed as the authority, so it may carry its own port, and the original user
        // info and port are dropped. The scheme is lower-cased, and a URL with no scheme throws
        // NullPointerException here.
        uri = new URI(uri.getScheme().toLowerCase(), newHost, uri.getPath(), uri.getQuery(), uri.getFragment());

        int port = uri.getPort();
        if (port > 0 && port == uri.toURL().getDefaultPort()) {
            uri = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), -1, uri.getPath(), uri.getQuery(), uri.getFragment());
        }

        return uri.toString();
    }


    public static String getCustomEndpointByDomain(String domain) {
        return "https://" + domain;
    }

    public static String parseDomainFromEndpoint(String endpointStr) {
        if (TextUtils.isEmpty(endpointStr)) {
            return "";
        }
        try {
            URI uri = new URI(endpointStr);
            return uri.getPort() != -1 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
        } catch (URISyntaxException e) {
            return "";
        }
    }

    /**
     * Parse query string from table
     *
     * @param query query string
     * @return Query Table map
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> queryPairs = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            // Pairs are split on '&' and then on the first '=', and URLDecoder also turns '+' into
            // a space. A later duplicate key overwrites an earlier one, and a pair with no '=', or
            // starting with '=', is stored whole as a key with a null value. For example,
            // 'a=1&b=x%3Dy&c' gives a=1, b=x=y and c=null.
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                if (idx > 0) {
                    String key = URLDecoder.decode(pair.substring(0, idx), StandardCharsets.UTF_8);
                    String value = URLDecoder.decode(pair.substring(idx + 1), StandardCharsets.UTF_8);
                    queryPairs.put(key, value);
                } else {
                    String key = URLDecoder.decode(pair, StandardCharsets.UTF_8);
                    queryPairs.put(key, null);
                }
            }
        }
        return queryPairs;
    }

    /**
     * 检查url是否合法上报
     *
     * @param url 待测URL
     * @return 合法即true，不合法false
     */
    public static boolean isValidUrl(String url) {
        // Returns false for empty input, for input that doesn't parse, and for a URL with no host.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            uri.getPort();
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            // URLs with no 'host:' text anywhere are accepted without a port check.
            if (!url.contains("localhost:") && !url.contains(host + ":")) {
                return true;
            }
            String portPattern = Pattern.quote(host) + ":(\\w+)";
            Pattern pattern = Pattern.compile(portPattern);
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                String portStr = matcher.group(1);
                return portStr.matches("\\d+");
            }
        } catch (Exception e) {
            LogManager.warn(URLUtils.class, "URL validation failed: " + e.getMessage());
            return false;
        }
        return true;
    }

}
