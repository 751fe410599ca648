/*
 * Connects quick-input requests from the Node-side extension host to IntelliJ popups, always
 * building and changing Swing components on the UI thread. handleReq dispatches by request name.
 * "$createOrUpdate" builds or refreshes a quick pick popup for one session, kept in the sessions
 * map, and "$dispose" tears that session down. "$show" and "$setItems" drive one shared modal
 * selector whose list, popup and full item list live in instance fields, so "$show" must run
 * before "$setItems". In the quick pick, typing, moving the selection, clicking, pressing Enter
 * and closing are each reported back with the session id through NodeRunner's quick-open channel,
 * and a file chooser answers "quickPickFile" requests with a path.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.quickopen;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBList;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.nodeprocess.NodeProjectService;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.common.PluginInfo;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.file.CodeReviewFileChooserDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class MainThreadQuickOpen extends MainThreadBaseProxy {

    /**
     * Open quick pick sessions keyed by the caller's session id. Entries are added while a request
     * is handled and are read or removed inside UI-thread lambdas, so the map must tolerate access
     * from both sides.
     */
    private final Map<Integer, QuickInputSession> sessions = new ConcurrentHashMap<>();

    /**
     * Width in pixels, used both as the modal selector's minimum width and as the assumed popup
     * width when centring it over the project frame.
     */
    private final int QUICK_MODAL_SELECTOR_POPUP_MIN_SIZE = 400;
    /**
     * Only one modal selector exists at a time: a new "$show" replaces this popup and the list and
     * item fields below, and later "$setItems" calls use whatever "$show" stored last.
     */
    private JBPopup quickModalSelectorPopup;
    private JBList<TransferQuickPickItem> quickModalSelectorList;
    /**
     * Unfiltered items of the modal selector. The search filter always starts from this list, so
     * typed text never narrows a list that was already filtered.
     */
    private List<TransferQuickPickItem> allTransferQuickPickItems;

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        // Request names not handled here fall through to the base proxy, which decides what to do
        // with them.
        switch (name) {
            case "$createOrUpdate":
                createOrUpdate(project, args, complete);
                break;
            case "$dispose":
                disposeQuickInput(args, complete);
                break;
            case "$show":
                showQuickModalSelectorPopup(project, args, complete);
                break;
            case "$setItems":
                setQuickModalSelectorItems(project, args, complete);
                break;
            default:
                super.handleReq(project, name, args, complete);
                break;
        }
    }

    /**
     * Removes the session right away, so a later "$createOrUpdate" with the same id builds a fresh
     * popup instead of updating this one. The Swing cleanup is deferred to the UI thread. complete
     * receives null in every case, including malformed args and unknown ids.
     */
    private void disposeQuickInput(List<Object> args, Consumer<Object> complete) {
        if (args != null && ! args.isEmpty() && args.get(0) instanceof Number) {
            int sessionId = ((Number)args.get(0)).intValue();
            QuickInputSession session = sessions.remove(sessionId);
            if (session != null) {
                // The session was captured before it was removed from the map, so the deferred
                // cleanup can still reach its popup and disposable.
                ApplicationManager.getApplication().invokeLater(() -> {
                    if (session.popup != null && ! session.popup.isDisposed()) {
                        session.popup.cancel();
                    }
                    if (session.disposable != null) {
                        // Disposing the session's disposable also disposes the popup that
                        // showQuickPickPopup registered under it.
                        Disposer.dispose(session.disposable);
                    }
                });
            }
        }
        complete.accept(null);
    }

    private void createOrUpdate(Project project, List<Object> args, Consumer<Object> complete) {
        // args.get(0) must be a JSONObject. getIntValue returns 0 when "id" is absent, so requests
        // without an id all share session 0.
        JSONObject params = (JSONObject)args.get(0);
        String openType = params.getString("type");
        int sessionId = params.getIntValue("id");

        // Without a type nothing is created or stored and the caller gets null at once.
        if (openType == null) {
            LogManager.warn(MainThreadQuickOpen.class, "Quick open type is null for session: " + sessionId);
            complete.accept(null);
            return;
        }

        // "quickPick" and "quickPickCommand" take the same popup path. "quickPickFile" opens a
        // file chooser and completes later with the chosen path instead of null.
        switch (openType) {
            case "quickPick":
            case "quickPickCommand":
                handleQuickPick(project, params, sessionId, complete);
                break;
            case "quickPickFile":
                showQuickPickFileDialog(project, sessionId, complete);
                break;
            default:
                LogManager.warn(MainThreadQuickOpen.class,
                    "Unsupported quick open type: " + openType + " for session: " + sessionId);
                complete.accept(null);
                break;
        }
    }

    /**
     * Replaces the rows in place when the session already has a live popup with a model. Otherwise
     * it registers a new session whose popup is still null and builds the popup later on the UI
     * thread. The caller gets null at once, before any popup is shown or updated.
     */
    private void handleQuickPick(Project project, JSONObject params, int sessionId, Consumer<Object> complete) {
        QuickInputSession session = sessions.get(sessionId);
        JSONArray itemsJson = params.getJSONArray("items");
        QuickPickData data = parseQuickPickItemsAndSeparators(itemsJson);
        boolean hasPlaceholder = params.containsKey("placeholder");
        // A session counts as updatable only once showQuickPickPopup has stored its popup and
        // model and the popup has not been disposed yet.
        if (session != null && session.popup != null && ! session.popup.isDisposed() && session.listModel != null) {
            DefaultListModel<TransferQuickPickItem> listModel = session.listModel;
            ApplicationManager.getApplication().invokeLater(() -> updateQuickPickPopup(listModel, data, project, sessionId));
        } else {
            // The session goes into the map before its popup exists, so a "$dispose" sent in
            // between can find it. Its disposable becomes the parent of the popup.
            session = new QuickInputSession(null, Disposer.newDisposable("QuickInputSession:" + sessionId));
            sessions.put(sessionId, session);
            showQuickPickPopup(project, params, sessionId, data, hasPlaceholder, session);
        }
        complete.accept(null);
    }

    private void showQuickPickPopup(Project project, JSONObject params, int sessionId, QuickPickData data, boolean hasPlaceholder, QuickInputSession finalSession) {
        // Placement depends on the placeholder. With one, the popup is centred horizontally on the
        // top edge of the project frame; without one, it opens at the mouse pointer. Example:
        // frame x=100, width 1200, popup preferred width 400 gives x = 100 + (1200 - 400) / 2 =
        // 500.
        ApplicationManager.getApplication().invokeLater(() -> {
            try {
                Pair<JBPopup, DefaultListModel<TransferQuickPickItem>> popupAndModel = createQuickPickPopup(project, params, sessionId, data, hasPlaceholder);
                JBPopup popup = popupAndModel.getFirst();
                DefaultListModel<TransferQuickPickItem> listModel = popupAndModel.getSecond();
                boolean visible = params.getBooleanValue("visible", false);
                if (visible) {
                    if (hasPlaceholder) {
                        Window window = WindowManager.getInstance().getFrame(project);
                        int x = window.getX() + (window.getWidth() - popup.getContent().getPreferredSize().width) / 2;
                        int y = window.getY();
                        popup.show(new RelativePoint(new Point(x, y)));
                    } else {
                        PointerInfo pointerInfo = MouseInfo.getPointerInfo();
                        Point mouseLocation = pointerInfo.getLocation();
                        popup.show(new RelativePoint(mouseLocation));
                    }
                } else {
                    // When "visible" is false the popup is still created and then cancelled at
                    // once, and it is stored in the session below just like a visible one.
                    popup.cancel();
                }
                // Popup and model are stored only after construction succeeded. From then on,
                // updates for this id go through updateQuickPickPopup instead of building a new
                // popup.
                finalSession.popup = popup;
                finalSession.listModel = listModel;
                // Ties the popup's lifetime to the session, so Disposer.dispose on the session
                // disposable also disposes the popup.
                Disposer.register(finalSession.disposable, popup);
            } catch (Exception e) {
                LogManager.warn(MainThreadQuickOpen.class, "Failed to show quick pick popup: " + e);
                // The two-argument remove drops the entry only if it still maps to this exact
                // session, so a newer session stored under the same id is left alone.
                sessions.remove(sessionId, finalSession);
                Disposer.dispose(finalSession.disposable);
            }
        });
    }

    /**
     * Carries the parse result to the popup builders. The order of items is the row order shown to
     * the user.
     */
    private static class QuickPickData {
        List<TransferQuickPickItem> items;
        Map<Integer, String> separatorLabels;
        QuickPickData(List<TransferQuickPickItem> items, Map<Integer, String> separatorLabels) {
            this.items = items;
            this.separatorLabels = separatorLabels;
        }
    }

    /**
     * Entries that are not JSON objects are skipped, and a null array yields an empty list. A
     * separator with an empty label becomes a separator row. A separator with a non-empty label
     * adds no row; its label becomes the description of the next ordinary item. Example:
     * [separator "Recent", A, B] gives A with description "Recent" and B unchanged. Of two
     * labelled separators in a row the later wins, and a trailing one is dropped.
     */
    private QuickPickData parseQuickPickItemsAndSeparators(JSONArray itemsJson) {
        List<TransferQuickPickItem> items = new ArrayList<>();
        Map<Integer, String> separatorLabels = new HashMap<>();
        if (itemsJson != null) {
            String pendingSeparatorLabel = null;
            for (Object itemObj : itemsJson) {
                if (itemObj instanceof JSONObject) {
                    JSONObject jsonItem = (JSONObject)itemObj;
                    String type = jsonItem.getString("type");
                    if ("separator".equals(type)) {
                        String label = jsonItem.getString("label");
                        // label为空字符串时，type设置为separator
                        if (label.isEmpty()) {
                            TransferQuickPickItem separatorItem = new TransferQuickPickItem();
                            separatorItem.setType("separator");
                            separatorItem.setLabel(jsonItem.getString("label"));
                            items.add(separatorItem);
                            continue;
                        }
                        pendingSeparatorLabel = label;
                    } else {
                        String label = jsonItem.getString("label");
                        // An item whose label equals exactly this fixed string is left out of the
                        // list.
                        if ("$(check) 下一个编辑建议".equals(label)) {
                            continue;
                        }
                        // The remaining fields are bound from the payload by fastjson2, so the
                        // handle sent back to Node is whatever the payload carried.
                        TransferQuickPickItem item = jsonItem.toJavaObject(TransferQuickPickItem.class);
                        if (pendingSeparatorLabel != null) {
                            // The pending separator label replaces any description the payload
                            // gave this item and is consumed, so only the first item after a
                            // separator gets it.
                            item.setDescription(pendingSeparatorLabel);
                            pendingSeparatorLabel = null;
                        }
                        items.add(item);
                    }
                }
            }
        }
        return new QuickPickData(items, separatorLabels);
    }

    /**
     * Only paints a grey hint over an empty field. The hint is never part of the document, so
     * getText() stays empty and the document listener does not see it.
     */
    public static class PlaceholderTextField extends JTextField {
        private String placeholder;

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (placeholder != null && getText().isEmpty()) {
                Graphics2D g2 = (Graphics2D)g.create();
                g2.setColor(Color.GRAY);
                Insets insets = getInsets();
                FontMetrics fm = g2.getFontMetrics();
                // Baseline that centres the text vertically. Example: height 30, ascent 12,
                // descent 3 gives y = (30 + 12 - 3) / 2 = 19.
                int y = (getHeight() + fm.getAscent() - fm.getDescent()) / 2;
                // The hint is drawn 8 pixels to the right of the left inset.
                g2.drawString(placeholder, insets.left + 8, y);
                g2.dispose();
            }
        }
    }

    /**
     * Returns the popup unshown, together with its list model, so the caller decides where to show
     * it. popupRef lets the listeners, which are created before the popup exists, cancel it later.
     */
    private Pair<JBPopup, DefaultListModel<TransferQuickPickItem>> createQuickPickPopup(Project project, JSONObject params, int sessionId, QuickPickData data, boolean hasPlaceholder) {
        JBPopup[] popupRef = new JBPopup[1];

        String title = params.getString("title");
        // A missing or empty title falls back to the plugin name from PluginInfo.
        title = title == null || title.isEmpty() ? PluginInfo.COPILOT_NAME : title;
        String prompt = params.getString("prompt") == null ? "" : params.getString("prompt");

        List<TransferQuickPickItem> items = new ArrayList<>(data.items);
        PlaceholderTextField textField = new PlaceholderTextField();

        // With a placeholder the text field is shown. Without one the field is never added to the
        // panel, and a reset action row with handle -1 is appended after the payload items.
        if (hasPlaceholder) {
            textField.setPlaceholder(params.getString("placeholder"));
        } else {
            TransferQuickPickItem resetItem = new TransferQuickPickItem();
            resetItem.setLabel("$(copilot-reset-status)" + LocaleManager.get("reset_plugin_status"));
            resetItem.setType("action");
            // Handle -1 is the marker that mouseClicked checks to reset the Node project service
            // locally instead of reporting a selection.
            resetItem.setHandle(-1);
            items.add(resetItem);
        }

        // 创建一个面板来包装textField，确保高度只由textField决定
        int textFieldHeight = textField.getPreferredSize().height;
        JPanel textFieldPanel = new JPanel(new BorderLayout());
        textFieldPanel.add(textField, BorderLayout.CENTER);
        textFieldPanel.setPreferredSize(new Dimension(10, textFieldHeight)); // 宽度无所谓，设小点
        textFieldPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, textFieldHeight));
        textFieldPanel.setMinimumSize(new Dimension(10, textFieldHeight));

        // 使用DefaultListModel来支持动态添加和移除项目
        DefaultListModel<TransferQuickPickItem> listModel = new DefaultListModel<>();
        // The model is filled from the local copy made above, so data.items is never changed by
        // the added reset row.
        items.forEach(listModel::addElement);

        JList<TransferQuickPickItem> jList = new JList<>(listModel);
        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // -1 turns off the fixed cell height, so each row is sized by its renderer and separator
        // rows stay 2 pixels tall.
        jList.setFixedCellHeight(-1);
        // The first selectable row is selected in a later UI event, after the list has been built.
        SwingUtilities.invokeLater(() -> selectFirstNonSeparator(jList, listModel));

        JPanel listWrapper = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        Box spacer = Box.createHorizontalBox();

        // The spacer sets the minimum list width: 400 with a text field, 200 without. REMAINDER
        // stacks the spacer and the list vertically in one column.
        int minListWidth = hasPlaceholder ? 400 : 200;
        spacer.setMinimumSize(new Dimension(minListWidth, 0));
        spacer.setPreferredSize(new Dimension(minListWidth, 0));
        listWrapper.add(spacer, gbc);

        listWrapper.add(jList, gbc);

        // Any selection interval that covers a separator row is ignored, so clicking a separator
        // keeps the previous selection.
        jList.setSelectionModel(new DefaultListSelectionModel() {
            @Override
            public void setSelectionInterval(int index0, int index1) {
                // 只允许选择type不是separator的item
                boolean isSeparator = false;
                for (int i = index0; i <= index1; i++) {
                    TransferQuickPickItem value = listModel.getElementAt(i);
                    if (value != null && "separator".equals(value.getType())) {
                        isSeparator = true;
                        break;
                    }
                }
                if (!isSeparator) {
                    super.setSelectionInterval(index0, index1);
                }
            }
        });

        // Separator rows are drawn as a 2-pixel transparent label with a theme-coloured line
        // across its middle. Other rows show textLabel, or label when textLabel is null, with the
        // description in 【】 brackets. Example: label "Sign out" with description "Account" is
        // shown as "Sign out【Account】".
        jList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if (value instanceof TransferQuickPickItem) {
                    TransferQuickPickItem item = (TransferQuickPickItem)value;
                    if ("separator".equals(item.getType())) {
                        JLabel sep = new JLabel() {
                            @Override
                            public Dimension getPreferredSize() {
                                return new Dimension(10, 2);
                            }

                            @Override
                            protected void paintComponent(Graphics g) {
                                super.paintComponent(g);
                                g.setColor(JBUI.CurrentTheme.Popup.separatorColor());
                                int y = this.getHeight() / 2;
                                g.drawLine(0, y, this.getWidth(), y);
                            }
                        };
                        // 不设置文本，不设置背景色，不设置不透明
                        sep.setOpaque(false);
                        return sep;
                    }
                    JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                    // 直接使用item的label和description
                    String mainText = item.getTextLabel() != null ? item.getTextLabel() : item.getLabel();
                    String desc = item.getDescription();

                    if (desc != null && ! desc.isEmpty()) {
                        label.setText(mainText + "【" + desc + "】");
                    } else {
                        label.setText(mainText);
                    }

                    String iconLabel = item.getIconLabel();
                    if (iconLabel != null) {
                        // An iconLabel that getIconByIconLabel does not know yields null, so such
                        // a row shows no icon.
                        label.setIcon(getIconByIconLabel(iconLabel));
                    }

                    return label;
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });

        // 绑定TextField监听
        textField.getDocument().addDocumentListener(new DocumentListener() {
            void update() {
                String input = textField.getText();
                NodeRunner.getInstance(project).getQuickOpen().onDidChangeValue(sessionId, input, jsonObject -> {
                    // do not thing
                });
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                update();
            }
        });

        jList.addListSelectionListener(e -> {
            // Reports the active handle only once the selection has settled. This includes
            // programmatic selections from selectFirstNonSeparator and the arrow keys, not only
            // mouse clicks.
            if (! e.getValueIsAdjusting()) {
                TransferQuickPickItem selected = jList.getSelectedValue();
                if (selected != null && ! "separator".equals(selected.getType())) {
                    NodeRunner.getInstance(project).getQuickOpen().onDidChangeActive(sessionId, Collections.singletonList(selected.getHandle()), jsonObject -> {
                        // do not thing
                    });
                }
            }
        });

        jList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A single click reads the selection that the press already set. The reset row
                // (handle -1) resets NodeProjectService and is not reported. Any other selectable
                // row sends onDidChangeSelection and then onDidAccept, in that order. The popup is
                // cancelled after every single click, which also fires onDidHide.
                if (e.getClickCount() == 1) {
                    TransferQuickPickItem selected = jList.getSelectedValue();
                    if (selected != null && selected.getHandle() != null && selected.getHandle() == -1) {
                        NodeProjectService nodeProjectService = project.getService(NodeProjectService.class);
                        if (nodeProjectService != null) {
                            nodeProjectService.reset();
                        }
                    } else if (selected != null && ! "separator".equals(selected.getType())) {
                        NodeRunner.getInstance(project).getQuickOpen().onDidChangeSelection(sessionId, Collections.singletonList(selected.getHandle()), jsonObject -> {
                            // do not thing
                        });
                        NodeRunner.getInstance(project).getQuickOpen().onDidAccept(sessionId, jsonObject -> {
                            // do not thing
                        });
                    }
                    popupRef[0].cancel();
                }
            }
        });

        // Enter in the text field accepts the current row with the same selection-then-accept
        // order. When no selectable row is selected, nothing is sent and the popup stays open.
        textField.addActionListener(e -> {
            TransferQuickPickItem selected = jList.getSelectedValue();
            if (selected != null && ! "separator".equals(selected.getType())) {
                NodeRunner.getInstance(project).getQuickOpen().onDidChangeSelection(sessionId, Collections.singletonList(selected.getHandle()), jsonObject -> {
                    // do not thing
                });
                NodeRunner.getInstance(project).getQuickOpen().onDidAccept(sessionId, jsonObject -> {
                    // do not thing
                });
                popupRef[0].cancel();
            }
        });

        // The arrow keys move the list selection from the text field, skipping separator rows and
        // stopping at both ends. Example: rows [A, separator, B] with A selected; Down tries index
        // 1, skips the separator and selects B. With no selection the index is -1, so Down selects
        // the first selectable row and Up does nothing.
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int idx = jList.getSelectedIndex();
                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    int next = idx + 1;
                    while (next < listModel.size() && "separator".equals(listModel.getElementAt(next).getType())) {
                        next++;
                    }
                    if (next < listModel.size()) {
                        jList.setSelectedIndex(next);
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    int prev = idx - 1;
                    while (prev >= 0 && "separator".equals(listModel.getElementAt(prev).getType())) {
                        prev--;
                    }
                    if (prev >= 0) {
                        jList.setSelectedIndex(prev);
                    }
                }
            }
        });

        // 创建主面板并添加组件
        JPanel panel = new JPanel(new GridBagLayout());
        // Rows are stacked top to bottom: the prompt (if any), then the text field with a 4-pixel
        // gap (only with a placeholder), then the list. There is an 8-pixel border on the left,
        // right and bottom.
        GridBagConstraints panelGbc = new GridBagConstraints();
        panelGbc.fill = GridBagConstraints.HORIZONTAL;
        panelGbc.weightx = 1.0;
        panelGbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.setBorder(new EmptyBorder(0, 8, 8, 8));

        if (! prompt.isEmpty()) {
            JLabel promptLabel = new JLabel(prompt);
            panel.add(promptLabel, panelGbc);
        }

        if (hasPlaceholder) {
            panel.add(textFieldPanel, panelGbc);
            panel.add(Box.createVerticalStrut(4), panelGbc);
        }
        panel.add(listWrapper, panelGbc);

        // The text field is the preferred focus component, so keystrokes go to it and the key
        // listener above can move the list selection. A click outside the popup cancels it.
        JBPopup popup = JBPopupFactory.getInstance().createComponentPopupBuilder(panel, textField)
            .setTitle(title)
            .setResizable(true)
            .setMovable(true)
            .setRequestFocus(true)
            .setCancelOnClickOutside(true)
            .createPopup();
        popupRef[0] = popup;

        // Every way the popup closes (click, Enter, outside click, dispose) ends in onClosed, so
        // Node is told the quick pick was hidden. Nothing is sent when no NodeRunner exists for
        // the project.
        popup.addListener(new JBPopupListener() {
            @Override
            public void onClosed(@NotNull LightweightWindowEvent event) {
                NodeRunner nodeRunner = NodeRunner.getInstance(project);
                if (nodeRunner == null) {
                    return;
                }
                nodeRunner.getQuickOpen().onDidHide(sessionId, jsonObject -> {

                });
            }
        });
        return Pair.create(popup, listModel);
    }

    /**
     * Selects the lowest-index row that is not a separator. An empty or separator-only model
     * leaves the selection unchanged.
     */
    private void selectFirstNonSeparator(JList<TransferQuickPickItem> jList, ListModel<TransferQuickPickItem> model) {
        for (int i = 0; i < model.getSize(); i++) {
            TransferQuickPickItem item = model.getElementAt(i);
            if (! "separator".equals(item.getType())) {
                jList.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * Runs on the UI thread. It refills the existing model, so the JList, its listeners and the
     * popup stay the same objects. The handle of row 0 is reported as active right after the
     * refill. The popup is then repacked so its size fits the new rows.
     */
    private void updateQuickPickPopup(DefaultListModel<TransferQuickPickItem> listModel, QuickPickData data, Project project, int sessionId) {
        // 清空现有内容
        listModel.clear();

        // 添加所有项目
        for (TransferQuickPickItem item : data.items) {
            listModel.addElement(item);
        }

        if (! listModel.isEmpty()) {
            TransferQuickPickItem activeItem = listModel.getElementAt(0);
            NodeRunner.getInstance(project).getQuickOpen().onDidChangeActive(sessionId, Collections.singletonList(activeItem.getHandle()), jsonObject -> {
                // do not thing
            });
        }
        QuickInputSession session = sessions.get(sessionId);

        if (session != null && session.popup != null && ! session.popup.isDisposed()) {
            // The list is found by searching the popup content rather than being stored in the
            // session, which holds only the model.
            JList<?> list = findJListInComponent(session.popup.getContent());
            if (list != null) {
                list.invalidate();
                // Reselection is deferred, like the initial selection in createQuickPickPopup, and
                // it fires the selection listener, which reports the new active item again.
                SwingUtilities.invokeLater(() -> {
                    selectFirstNonSeparator((JList<TransferQuickPickItem>)list, ((JList<TransferQuickPickItem>)list).getModel());
                });
            }
            session.popup.getContent().revalidate();
            session.popup.getContent().repaint();
            // Repacks both width and height so the popup grows or shrinks with the new row count.
            session.popup.pack(true, true);
        }
    }

    /**
     * Depth-first search that returns the first JList it finds. The quick pick panel holds exactly
     * one.
     */
    private JList<?> findJListInComponent(Component component) {
        if (component instanceof JList) {
            return (JList<?>)component;
        }
        if (component instanceof Container) {
            Container container = (Container)component;
            for (Component child : container.getComponents()) {
                JList<?> list = findJListInComponent(child);
                if (list != null)
                    return list;
            }
        }
        return null;
    }

    /**
     * args.get(1) carries the title. This method builds the list and popup but does not show them;
     * setQuickModalSelectorItems does. The caller's complete is not called here on success. It is
     * called later with the chosen handle by the selection listener, or with null by the close
     * listener.
     */
    private void showQuickModalSelectorPopup(Project project, List<Object> args, Consumer<Object> complete) {
        try {
            JSONObject params = (JSONObject)args.get(1);
            String title = params.getString("title");

            quickModalSelectorList = new JBList<>();
            // Any non-null selection ends the selector: the item's handle goes to the caller and
            // the popup is cancelled.
            quickModalSelectorList.addListSelectionListener(e1 -> {
                TransferQuickPickItem selectedItem = quickModalSelectorList.getSelectedValue();
                if (selectedItem != null) {
                    complete.accept(selectedItem.getHandle());
                    quickModalSelectorPopup.cancel();
                }
            });

            // Hover highlight: the row under the mouse pointer gets the selection background, even
            // when it is not selected.
            quickModalSelectorList.setCellRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    // 首先调用super方法获取基本渲染组件
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                    // 然后检查鼠标是否在这个元素上
                    java.awt.Point mousePos = list.getMousePosition();
                    if (mousePos != null) {
                        int hoverIndex = list.locationToIndex(mousePos);
                        if (hoverIndex == index) {
                            // 如果鼠标悬停在这个元素上，设置高亮背景色
                            setBackground(UIUtil.getListSelectionBackground());
                        }
                    }

                    return this;
                }
            });

            // 添加MouseMotionListener确保鼠标移动时UI能更新
            quickModalSelectorList.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    quickModalSelectorList.repaint();
                }
            });

            JBPopupListener quickModalSelectorListener = createQuickModalSelectorListener(complete);
            quickModalSelectorPopup = createQuickModalSelectorPopup(title);
            quickModalSelectorPopup.addListener(quickModalSelectorListener);
        } catch (Exception e) {
            LogManager.warn(MainThreadQuickOpen.class, "showQuickModalSelector: " + e);
            complete.accept(null);
        }
    }

    /**
     * Completes the "$show" request with null whenever the selector closes, for example when it is
     * dismissed without a choice.
     */
    private JBPopupListener createQuickModalSelectorListener(Consumer<Object> complete) {
        return new JBPopupListener() {
            @Override
            public void onClosed(@NotNull LightweightWindowEvent event) {
                complete.accept(null);
            }
        };
    }

    private void setQuickModalSelectorItems(Project project, List<Object> args, Consumer<Object> complete) {
        // args.get(1) must be a JSONArray. It is parsed with the same rules as the quick pick, so
        // labelled separators become descriptions. Requires an earlier "$show", because it uses
        // the list and popup that call created.
        JSONArray params = (JSONArray)args.get(1);
        QuickPickData data = parseQuickPickItemsAndSeparators(params);
        allTransferQuickPickItems = data.items;
        quickModalSelectorList.setModel(JBList.createDefaultListModel(allTransferQuickPickItems));
        // The popup is centred horizontally on the top edge of the frame, using the minimum width
        // as its assumed width. Example: frame x=0, width 1000 gives x = (1000 - 400) / 2 = 300.
        ThreadManager.getInstance().runUiThreadSave(() -> {
            Component parentComponent = WindowManager.getInstance().getFrame(project);
            int x = parentComponent.getX() + (parentComponent.getWidth() - QUICK_MODAL_SELECTOR_POPUP_MIN_SIZE) / 2;
            int y = parentComponent.getY();
            quickModalSelectorPopup.show(new RelativePoint(new java.awt.Point(x, y)));
            if (quickModalSelectorPopup != null && ! quickModalSelectorPopup.isDisposed()) {
                // The model was replaced before showing, so the content is laid out and painted
                // again to reflect the new rows.
                quickModalSelectorPopup.getContent().revalidate();
                quickModalSelectorPopup.getContent().repaint();
            }
        });
        // This answers the "$setItems" request itself. The chosen handle goes to the callback
        // captured by "$show".
        complete.accept(null);
    }

    /**
     * A search field sits above the shared list. The popup's minimum height is read from the
     * preferred height at build time, before any items are set.
     */
    public JBPopup createQuickModalSelectorPopup(String title) {
        JPanel panel = new JPanel(new BorderLayout());
        JTextField searchField = new JTextField();
        panel.add(searchField, BorderLayout.NORTH);
        panel.add(quickModalSelectorList, BorderLayout.CENTER);

        searchField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                filter();
            }

            // Case-insensitive substring match on each item's label against the full item list;
            // empty text restores all items. Example: typing "Out" keeps an item labelled "Sign
            // out". The list's model is replaced rather than changed in place.
            private void filter() {
                String filterText = searchField.getText().toLowerCase();
                if (TextUtils.isEmpty(filterText)) {
                    quickModalSelectorList.setModel(JBList.createDefaultListModel(allTransferQuickPickItems));
                } else {
                    DefaultListModel<TransferQuickPickItem> filteredModel = new DefaultListModel<>();
                    for (int i = 0; i < allTransferQuickPickItems.size(); i++) {
                        TransferQuickPickItem item = allTransferQuickPickItems.get(i);
                        if (item.getLabel().toLowerCase().contains(filterText)) {
                            filteredModel.addElement(item);
                        }
                    }
                    quickModalSelectorList.setModel(filteredModel);
                }
            }
        });

        JBPopup popup = JBPopupFactory.getInstance().createComponentPopupBuilder(panel, searchField)
            .setTitle(title)
            .setMovable(false)
            .setResizable(false)
            .setRequestFocus(true)
            .setModalContext(true)
            .createPopup();
        popup.setMinimumSize(new Dimension(QUICK_MODAL_SELECTOR_POPUP_MIN_SIZE, popup.getContent().getPreferredSize().height));
        return popup;
    }

    /**
     * A common-pool thread blocks for up to one day while the chooser runs on the UI thread. On a
     * choice, Node gets onDidChangeSelection with null handles and then onDidAccept, and the
     * caller gets the path. On cancel, timeout or error, Node gets nothing and the caller gets
     * null. complete is called on the pool thread.
     */
    private void showQuickPickFileDialog(Project project, int sessionId, Consumer<Object> complete) {
        CompletableFuture.supplyAsync(() -> {
            CompletableFuture<String> future = new CompletableFuture<>();
            ApplicationManager.getApplication().invokeLater(() -> {
                CodeReviewFileChooserDialog chooserDialog = new CodeReviewFileChooserDialog(project, null, null, null, null, false);
                chooserDialog.show();
                // The selection is read only after show() returns. A dialog closed without a
                // choice completes the future with null.
                if (chooserDialog.getSelectedFile() != null) {
                    future.complete(chooserDialog.getSelectedFile().getVirtualFile().getPath());
                } else {
                    future.complete(null);
                }
            });
            try {
                // A timeout, an interruption or a failed future is logged and treated as no
                // selection.
                return future.get(1, TimeUnit.DAYS);
            } catch (Exception e) {
                LogManager.warn(MainThreadQuickOpen.class, "Choose project file error");
                return null;
            }
        }).thenAccept(selectedFilePath -> {
            if (selectedFilePath == null) {
                complete.accept(null);
                return;
            }
            NodeRunner.getInstance(project).getQuickOpen().onDidChangeSelection(sessionId, null, jsonObject -> {
                // do not thing
            });
            NodeRunner.getInstance(project).getQuickOpen().onDidAccept(sessionId, jsonObject -> {
                // do not thing
            });
            complete.accept(selectedFilePath);
        });
    }

    /**
     * Maps an item's iconLabel to an icon. "sign-out" and "debug-console" share one icon, and so
     * do "sync" and "arrow-circle-up". Any other name returns null.
     */
    private Icon getIconByIconLabel(String iconLabel) {
        Icon icon = null;
        switch (iconLabel) {
            case "account":
                icon = AllIcons.General.User;
                break;
            case "check":
                icon = SdkIcons.COPILOT_ACTIVATE_COMPLETION;
                break;
            case "blank":
                icon = SdkIcons.COPILOT_DEACTIVATE_COMPLETION;
                break;
            case "gear":
                icon = AllIcons.General.Gear;
                break;
            case "keyboard":
                icon = AllIcons.Debugger.EvaluateExpression;
                break;
            case "sync":
                icon = SdkIcons.COPILOT_CHECK_UPDATE;
                break;
            case "output":
                icon = AllIcons.General.OpenDisk;
                break;
            case "book":
                icon = SdkIcons.COPILOT_START_PAGE;
                break;
            case "feedback":
                icon = SdkIcons.COPILOT_ISSUE_FEEDBACK;
                break;
            case "sign-out":
            case "debug-console":
                icon = SdkIcons.COPILOT_LOGOUT;
                break;
            case "arrow-circle-up":
                icon = SdkIcons.COPILOT_CHECK_UPDATE;
                break;
            case "package":
                icon = SdkIcons.COPILOT_PACKAGE;
                break;
            case "copilot-reset-status":
                icon = SdkIcons.COPILOT_RESET_STATUS;
                break;
            default:
                break;
        }
        return icon;
    }
}
