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
     * 浏览当前链接
     */
    public static boolean browse(String url) {
        LogManager.info(URLUtils.class, "browse-" + url);
        boolean result = false;
        try {
            Desktop desktop = Desktop.getDesktop();
            // 判断是否支持浏览功能
            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                // 打开指定的URL
                desktop.browse(URI.create(url));
                result = true;
            }
        } catch (Exception e) {
            LogManager.info(URLUtils.class, "Desktop-browse-error:" + e.toString());
        }
        if (!result) {
            //如果浏览功能不支持，尝试使用BrowserUtil打开指定的URL
            try {
                LogManager.info(URLUtils.class, "BrowserUtil.browse:" + url);
                BrowserUtil.browse(URI.create(url));
                result = true;
            } catch (Exception e) {
                LogManager.info(URLUtils.class, "BrowserUtil-browse-error:" + e.toString());
            }
        }
        if(!result){
            try {
                // 如果BrowserUtil也不支持，尝试直接通过Runtime执行命令
                LogManager.info(URLUtils.class, "Shell browse:" + url);
                String os = System.getProperty("os.name").toLowerCase();
                Runtime rt = Runtime.getRuntime();
                if (os.contains("win")) {
                    // Windows系统
                    rt.exec("rundll32 url.dll,FileProtocolHandler " + url);
                    result = true;
                } else if (os.contains("mac")) {
                    // Mac OS X系统
                    rt.exec("open " + url);
                    result = true;
                } else if (os.contains("") || os.contains("") || os.contains("")) {
                    String[] browsers = {"", "", ""};
                    for (String browser : browsers) {
                        try {
                            rt.exec(new String[]{browser, url});
                            result = true;
                            break;
                        } catch (IOException e1) {
                            // 继续尝试下一个浏览器
                        }
                    }
                }
            }catch (Exception e){
                LogManager.info(URLUtils.class, "Shell-browse-error:" + e.toString());
            }
        }
        return result;
    }

    public static void browseWithException(String url) throws Exception {
        LogManager.info(URLUtils.class, "browse-" + url);
        Desktop desktop = Desktop.getDesktop();
        // 判断是否支持浏览功能
        if (Desktop.isDesktopSupported()) {
            try {
                // 打开指定的URL
                desktop.browse(URI.create(url));
            } catch (Exception e) {
                throw new Exception("browse-error:" + e.toString());
            }
        } else {
            //如果浏览功能不支持，则使用BrowserUtil打开指定的URL
            LogManager.info(URLUtils.class, "不支持:Desktop，尝试另外一种方式打开：" + url);
            try {
                BrowserUtil.browse(URI.create(url));
            } catch (Exception e) {
                throw new Exception("不支持打开链接:" + e.toString());
            }
        }
    }

    /**
     * 用编辑窗口展示url内容
     */
    public static void openUrlOnWindow(Project project, String name, String url) {
        try {
            // 反射
            Method openEditorMethod = HTMLEditorProvider.class.getMethod("openEditor", Project.class, String.class, String.class, String.class);
            openEditorMethod.invoke(null, project, name, url, null);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LogManager.info(URLUtils.class, "openUrlOnWindow error:" + e.toString());
        }
    }

    /**
     * 用编辑窗口展示html内容
     */
    public static void openHtmlOnWindow(Project project, String name, String html) {
        try {
            Method openEditorMethod = HTMLEditorProvider.class.getMethod("openEditor", Project.class, String.class, String.class);
            openEditorMethod.invoke(null, project, name, html);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LogManager.info(URLUtils.class, "openHtmlOnWindow error:" + e.toString());
        }
    }

    /**
     * 将带有http开头的链接经过处理变成markdown的链接格式
     */
    public static String convertHttpToMarkdownLink(String httpText, String httpLink) {
        // 格式化为链接文本和链接地址
        return "[" + httpText + "](" + httpLink + ")";
    }

    /**
     * 将markdown内容转换为html
     */
    public static String convertMarkdownToHtml(String markdownText) {
        Parser parser = Parser.builder().build();
        Node document = parser.parse(markdownText);
        HtmlRenderer renderer = HtmlRenderer.builder().build();
        return renderer.render(document);
    }

    /**
     * 将markdown文本转换为html，并转义其中的html标签；超时或出错时返回原文本
     */
    public static String convertToEscapeHtml(String originText) {
        Future<String> submit = ThreadManager.getInstance().runThread(() -> {
            MutableDataHolder options = getMutableDataSet();
            options.set(Parser.EXTENSIONS, Arrays.asList(TocExtension.create(), TablesExtension.create()));
            options.set(HtmlRenderer.SOFT_BREAK, "");
            options.set(HtmlRenderer.ESCAPE_HTML, true);
            Parser parser = Parser.builder(options).build();
            Node document = parser.parse(originText);
            HtmlRenderer renderer = HtmlRenderer.builder(options).build();
            return renderer.render(document);
        });
        try {
            return submit.get(3, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            LogManager.warn(URLUtils.class, "convertToEscapeHtml error: " + e.toString());
        } finally {
            submit.cancel(true);
        }
        return originText;
    }


    public static MutableDataSet getMutableDataSet() {
        MutableDataSet options = new MutableDataSet();
        options.set(HtmlRenderer.GENERATE_HEADER_ID, true);
        options.set(HtmlRenderer.SOFT_BREAK, "");
        options.set(HtmlRenderer.HARD_BREAK, "");
        options.set(HtmlRenderer.ESCAPE_HTML_BLOCKS, true);
        options.set(HtmlRenderer.ESCAPE_INLINE_HTML, true);
        return options;
    }

    public static String getHtmlPrefix() {
        return "<style>h1, h2, h3, h4, h5, h6 { font-weight: bold; font-size: 1em; line-height: 1.5em;}</style>";
    }

    public static String handleHtml(String message) {
        return message.replaceAll("", "");
    }


    /**
     * 将Markdown格式的链接转换为HTML格式的链接
     *
     * @param markdown Markdown格式的文本
     * @return HTML格式的文本
     */
    public static String convertMarkdownToHtmlLink(String markdown) {
        String pattern = "";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(markdown);

        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String linkText = m.group(1);
            String linkUrl = m.group(2);
            String htmlLink = "<a href=\"" + linkUrl + " \">" + linkText + "";
            m.appendReplacement(sb, htmlLink);
        }
        m.appendTail(sb);

        return sb.toString();
    }


    /**
     * 将markdown语法转换为html格式文本
     */
    public static String convertToHtml(String message) {
        MutableDataSet options = getMutableDataSet();
        Document document = Parser.builder(options).build().parse(handleHtml(message));
        String result = HtmlRenderer.builder(options).build().render(document);
        return getHtmlPrefix() + result;
    }

    /**
     * 获取link中range
     *
     * @param url 带有#片段的链接
     */
    public static Range getRangeByUrl(String url) {
        Range range = null;
        try {
            if (TextUtils.isBlank(url) || !url.contains("#")) {
                return range;
            }
            String[] split = url.split("#");
            if (split.length > 1) {
                Pattern pattern = Pattern.compile("");
                Matcher matcher = pattern.matcher(url.split("#")[1]);
                if (matcher.find()) {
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

    /**
     * 将原URL的主机部分替换为新的主机名
     *
     * @param originalURL 原URL
     * @param authority   新的主机名
     * @return 更新后的URL
     * @throws URISyntaxException    如果URL语法错误
     * @throws MalformedURLException 如果URL格式错误
     */
    public static String replaceEndpointHost(String originalURL, String authority)
            throws URISyntaxException, MalformedURLException {

        URI uri = new URI(originalURL);
        // 使用新的主机名重新构造URL
        uri = new URI(uri.getScheme().toLowerCase(), authority, uri.getPath(), uri.getQuery(), uri.getFragment());

        // 如果端口号是默认端口号，则将其删除
        int port = uri.getPort();
        if (port > 0 && port == uri.toURL().getDefaultPort()) {
            uri = new URI(
                    uri.getScheme(),
                    uri.getUserInfo(),
                    uri.getHost(),
                    -1,
                    uri.getPath(),
                    uri.getQuery(),
                    uri.getFragment());
        }
        return uri.toString();
    }

    public static String parseDomainFromEndpoint(String endpointUrl) {
        if (TextUtils.isEmpty(endpointUrl)) {
            return "";
        }
        try {
            URI uri = new URI(endpointUrl);
            if (uri.getPort() != -1) {
                return uri.getHost() + ":" + uri.getPort();
            } else {
                return uri.getHost();
            }
        } catch (URISyntaxException e) {
            return "";
        }
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> queryPairs = new HashMap<>();

        if (query == null || query.isEmpty()) {
            return queryPairs;
        }

        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx <= 0 || idx >= pair.length() - 1) {
                String key = URLDecoder.decode(pair, StandardCharsets.UTF_8);
                queryPairs.put(key, null);
            } else {
                String key = URLDecoder.decode(pair.substring(0, idx), StandardCharsets.UTF_8);
                String value = URLDecoder.decode(pair.substring(idx + 1), StandardCharsets.UTF_8);
                queryPairs.put(key, value);
            }
        }

        return queryPairs;
    }

}
