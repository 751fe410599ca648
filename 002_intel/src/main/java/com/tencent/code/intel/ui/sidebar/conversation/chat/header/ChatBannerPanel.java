/*
 * Builds a dismissible activity banner for the chat sidebar from an ActivityInfo. The Markdown
 * content is converted to HTML and shown in a read-only text pane with no painted background,
 * inside a gradient panel, with a close icon on the right. Clicking the banner or a link in it
 * reports a "click" to the language server and opens a browser. Clicking the close icon reports
 * "close", asks ActivityHandler to close the banner, reloads product config when that succeeds,
 * and removes this panel from the parent it was given. Everything is built once, from the
 * constructor, so all three fields must be set before init runs.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.header;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.tencent.code.intel.bean.product.NotifyConfiguration;
import com.tencent.code.intel.bean.request.Rpc.ActivityNotifyReportRpcRequest;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.handle.ActivityHandler;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.ui.pane.GradientPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.CustomHTMLEditorKit;
import com.tencent.code.intel.util.ThemeUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.http.util.TextUtils;

public class ChatBannerPanel extends BorderLayoutPanel implements Disposable {
    private NotifyConfiguration.ActivityInfo activityInfo;
    private Project project;
    /**
     * Container this banner removes itself from when closed; it is also revalidated and repainted
     * afterwards, so it should be the panel's real parent.
     */
    private JComponent parent;

    public ChatBannerPanel(Project project, JComponent parent, NotifyConfiguration.ActivityInfo activityInfo) {
        this.project = project;
        this.activityInfo = activityInfo;
        this.parent = parent;
        // init reads all three fields, so it must run after they are assigned.
        init();
    }

    private void init() {
        // With no activity or empty content, nothing is added, so the caller still gets an empty
        // panel with no border and no click handling.
        if (activityInfo == null || TextUtils.isEmpty(activityInfo.getContent())) {
            return;
        }
        // Outer padding of 11 pixels top and bottom and 12 left and right separates the gradient
        // box from the surrounding chat layout.
        this.setBorder(JBUI.Borders.empty(11, 12));
        GradientPanel bannerContent = new GradientPanel(project);
        bannerContent.setLayout(new BorderLayout());
        // Inner insets are 10 top and bottom, 47 left and 8 right, so the text starts 47 pixels in
        // from the gradient's left edge and the close icon sits 8 pixels from its right edge.
        bannerContent.setBorder(JBUI.Borders.empty(10, 47, 10, 8));

        bannerContent.add(this.getNotifyContent(), BorderLayout.CENTER);
        JBLabel labAction = new JBLabel(SdkIcons.COPILOT_CLOSE);
        labAction.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labAction.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The "close" report is sent before the close request, so it goes out even when
                // reqCloseBanner throws.
                ActivityNotifyReportRpcRequest.Params params =
                        new ActivityNotifyReportRpcRequest.Params(activityInfo.getId(), "close");
                LspManager.getLsp().gfActivityNotifyReport(new ActivityNotifyReportRpcRequest(project, params));
                ActivityHandler handler = new ActivityHandler();
                try {
                    // The result only decides whether product config is force-reloaded. The panel
                    // is removed whether it is true or false; only an exception skips the removal,
                    // leaving the banner visible with a logged warning.
                    boolean result = handler.reqCloseBanner(activityInfo.getId());
                    if (result) {
                        LspManager.getInstance().loadProductConfig(project, true);
                    }
                    parent.remove(ChatBannerPanel.this);
                    // Without revalidate and repaint the parent would keep the old layout and
                    // leave the banner's space drawn until the next layout pass.
                    parent.revalidate();
                    parent.repaint();
                } catch (Exception ex) {
                    LogManager.warn(ChatBannerPanel.class, "Failed to close banner." + ex);
                }
            }
        });
        bannerContent.add(labAction, BorderLayout.EAST);
        this.addToCenter(bannerContent);
        // Clicks on the banner outside the text pane report a "click" and open the activity's own
        // link, rather than a link inside the HTML.
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                ActivityNotifyReportRpcRequest.Params params =
                        new ActivityNotifyReportRpcRequest.Params(activityInfo.getId(), "click");
                LspManager.getLsp().gfActivityNotifyReport(new ActivityNotifyReportRpcRequest(project, params));
                URLUtils.browse(activityInfo.getLink().toString());
            }
        });
    }

    /**
     * Builds the HTML pane: Markdown content becomes HTML, which is inserted into a fresh
     * HTMLDocument, and a hyperlink listener reports and opens activated links.
     */
    private JTextPane getNotifyContent() {
        JTextPane textPane = new JTextPane();
        textPane.setOpaque(false);
        textPane.setContentType("text/html");
        textPane.setEditable(false);
        // The pane is non-opaque and the custom UI skips paintBackground, so the gradient behind
        // the pane shows through.
        textPane.setUI(new TransparentTextPaneUI());

        //  2. Create an HTMLEditorKit to handle HTML content.
        HTMLEditorKit editorKit = new CustomHTMLEditorKit();
        textPane.setEditorKit(new CustomHTMLEditorKit());

        //  3. create an HTML document
        HTMLDocument htmlDocument = (HTMLDocument) editorKit.createDefaultDocument();
        textPane.setDocument(htmlDocument);
        Font font = this.getFont();
        font.deriveFont(14.0f);
        // Markdown is converted to HTML first, and ThemeUtils then wraps it using the panel font
        // and white for both colour arguments, so the text stands out on the gradient.
        String htmlContent = ThemeUtils.loadHtmlText(URLUtils.convertMarkdownToHtml(activityInfo.getContent()), this.getFont(),
                Color.white, Color.white);
        // 4. Insert the HTML content into the document.
        try {
            // If insertion fails, the warning is logged and the pane is still returned, holding
            // whatever was inserted, possibly nothing.
            editorKit.insertHTML(htmlDocument, 0, htmlContent, 0, 0, null);
        } catch (Exception e) {
            LogManager.warn(ChatBannerPanel.class, "Failed to insert HTML content." + e);
        }
        addHyperLinkListenerOnce(() -> textPane.addHyperlinkListener(e -> {
            // Only ACTIVATED events with a URL report and browse; hover ENTERED and EXITED events
            // fall through to the consume call.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
                ActivityNotifyReportRpcRequest.Params params =
                        new ActivityNotifyReportRpcRequest.Params(activityInfo.getId(), "click");
                LspManager.getLsp().gfActivityNotifyReport(new ActivityNotifyReportRpcRequest(project, params));
                URLUtils.browse(e.getURL().toString());
            }
            if (e.getInputEvent() != null) {
                e.getInputEvent().consume(); // 阻止外层的 MouseListener 被触发
            }
        }));

        return textPane;
    }

    /**
     * 添加一个 HyperLinkListener（如果不存在的话）
     */
    private void addHyperLinkListenerOnce(final Runnable runnable) {
        if(!isHyperLinkListenerAdded()){
            runnable.run();
        }
    }

    private boolean isHyperLinkListenerAdded() {
        // Reads the listener list of this banner panel itself, through JComponent.getListeners.
        HyperlinkListener[] listeners = getListeners(HyperlinkListener.class);
        return listeners.length > 0;
    }

    /**
     * Nothing to release; the mouse listeners go away with the component.
     */
    @Override
    public void dispose() {
    }

    /**
     * Text pane UI whose paintBackground draws nothing, letting the text pane show what is painted
     * behind it.
     */
    static class TransparentTextPaneUI extends BasicTextPaneUI {
        @Override
        protected void paintBackground(Graphics g) {
            // 不绘制背景，从而使背景透明
        }
    }
}
