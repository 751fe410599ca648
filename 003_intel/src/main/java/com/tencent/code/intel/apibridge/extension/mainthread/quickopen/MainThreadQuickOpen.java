/*
 * Turns quick-open requests arriving through handleReq into IntelliJ popups and dialogs: quick
 * pick lists keyed by session id, one modal selector, a text input dialog and a project file
 * chooser. Quick pick sessions live in a concurrent map. The request thread records or updates a
 * session and answers at once, while popup creation and list refreshes run later on the UI thread,
 * so an update queued while a popup is still being built runs after the build. User actions go
 * back as onDidChangeValue, onDidChangeActive, onDidChangeSelection, onDidAccept and onDidHide
 * notifications through the project's NodeRunner. The modal selector needs $show before $setItems:
 * $show builds the popup and keeps its completion callback pending, and $setItems fills and
 * displays it.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.quickopen;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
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
import java.awt.event.MouseMotionAdapter;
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Holds two kinds of UI state: the sessions map for quick picks and a single current modal
 * selector.
 */
public class MainThreadQuickOpen extends MainThreadBaseProxy {

    // 通过 sessionId 管理多个 session
    private final Map<Integer, QuickInputSession> sessions = new ConcurrentHashMap<>();

    /**
     * Width in pixels, used as the quick pick list minimum when a text field is shown and as the
     * modal selector's minimum width and centering width.
     */
    private final int QUICK_MODAL_SELECTOR_POPUP_MIN_SIZE = 400;

    /**
     * The only modal selector alive. $show replaces it, and its close listener clears it only
     * while it still points at the same popup.
     */
    private QuickModalSelectorSession currentQuickModalSession;

    @Override
    public void handleReq(Project project, String subMethod, List<Object> args, Consumer<Object> complete) {
        // Sub-method names are matched exactly; anything unmatched is passed to the base proxy
        // unchanged.
        switch (subMethod) {
            case "$createOrUpdate" -> this.createOrUpdate(project, args, complete);
            case "$dispose" -> disposeQuickInput(args, complete);
            case "$show" -> this.showQuickModalSelectorPopup(project, args, complete);
            case "$setItems" -> this.setQuickModalSelectorItems(project, args, complete);
            case "$input" -> this.showInputBox(project, args, complete);
            default -> super.handleReq(project, subMethod, args, complete);
        }
    }

    private void disposeQuickInput(List<Object> args, Consumer<Object> complete) {
        // A missing or non-numeric first argument still completes with null, so the caller is
        // answered even for a bad request.
        if (args == null || args.isEmpty() || !(args.get(0) instanceof Number sessionIdNum)) {
            complete.accept(null);
            return;
        }

        int sessionId = sessionIdNum.intValue();

        // 通过 sessionId 精确移除对应的 session
        QuickInputSession session = sessions.remove(sessionId);

        // The entry is removed on the request thread, so a following createOrUpdate with the same
        // id starts a fresh session. Cancelling the popup and disposing its resources has to wait
        // for the UI thread.
        if (session != null) {
            ApplicationManager.getApplication().invokeLater(() -> {
                // The popup can still be null if its creation task has not run yet. Cancelling an
                // open popup fires its onClosed listener, which sends onDidHide.
                if (session.popup != null && !session.popup.isDisposed()) {
                    session.popup.cancel();
                }

                // 释放会话资源
                if (session.disposable != null) {
                    // Disposing the session disposable also disposes the popup that
                    // showQuickPickPopup registered under it.
                    Disposer.dispose(session.disposable);
                }
            });
        }

        // Completes right away, without waiting for the UI cleanup.
        complete.accept(null);
    }

    /**
     * 创建或更新 QuickInput 会话，支持 quickPick、quickPickCommand、quickPickFile 等类型
     */
    private void createOrUpdate(Project project, List<Object> args, Consumer<Object> complete) {
        // 解析参数
        JSONObject params = (JSONObject) args.get(0);
        // args.get(0) must be a JSONObject. Another type fails the cast, and an empty list fails
        // get, both before complete is called.
        String openType = params.getString("type");
        // getIntValue gives 0 when id is absent, so all such requests share session 0.
        int sessionId = params.getIntValue("id");

        if (openType == null) {
            LogManager.warn(MainThreadQuickOpen.class, "Quick open type is null for session: " + sessionId);
            complete.accept(null);
            return;
        }

        // quickPick and quickPickCommand share one list popup. quickPickFile answers later with
        // the chosen path instead of immediately.
        switch (openType) {
            case "quickPick", "quickPickCommand" -> {
                this.handleQuickPick(project, params, sessionId, complete);
            }
            case "quickPickFile" -> {
                this.showQuickPickFileDialog(project, sessionId, complete);
            }
            default -> {
                LogManager.warn(MainThreadQuickOpen.class, "Unsupported quick open type: " + openType + " for session: " + sessionId);
                complete.accept(null);
            }
        }
    }

    /**
     * 处理 quickPick 和 quickPickCommand 类型
     */
    private void handleQuickPick(Project project, JSONObject params, int sessionId, Consumer<Object> complete) {
        // 解析 items
        QuickInputSession session = sessions.get(sessionId);

        // items may be absent; parsing a null array yields an empty list.
        JSONArray itemsJson = params.getJSONArray("items");
        QuickPickData data = this.parseQuickPickItemsAndSeparators(itemsJson);

        // 检查是否有输入框
        boolean hasPlaceholder = params.containsKey("placeholder");

        // 检查是否已存在弹框
        if (session != null && (session.popup == null || !session.popup.isDisposed())) {
            // 更新已有弹框的列表数据，弹框仍在创建中时排在创建之后
            if (!hasPlaceholder) {
                // The update path replaces the whole list model, so the reset row that
                // createQuickPickPopup appended has to be added again here when no text field is
                // shown.
                data.items.add(this.createResetItem());
            }
            // Copied into an effectively final local because session is reassigned in the other
            // branch and cannot be captured by the lambda.
            QuickInputSession existing = session;
            // A null popup means creation is still queued on the UI thread. This task is queued
            // later, so it runs after creation has stored popup and listModel. It is dropped if
            // the popup was closed or creation failed in between.
            ApplicationManager.getApplication().invokeLater(() -> {
                if (existing.popup != null && !existing.popup.isDisposed() && existing.listModel != null) {
                    this.updateQuickPickPopup(existing.listModel, data, project, sessionId);
                }
            });
        } else {
            // 首次弹出，创建弹框
            session = new QuickInputSession(null, Disposer.newDisposable("QuickInputSession:" + sessionId));

            // Registered before the UI task runs, so an update or dispose arriving in between
            // finds this session. A session whose popup was already disposed is simply replaced
            // here.
            sessions.put(sessionId, session);

            this.showQuickPickPopup(project, params, sessionId, data, hasPlaceholder, session);
        }

        // Answers before any UI work has happened; user choices reach the other side later through
        // the notification calls.
        complete.accept(null);
    }

    /**
     * 首次弹出 QuickPick 弹框
     */
    private void showQuickPickPopup(Project project, JSONObject params, int sessionId, QuickPickData data, boolean hasPlaceholder, QuickInputSession finalSession) {
        // 创建弹框
        ApplicationManager.getApplication().invokeLater(() -> {
            try {
                // Built entirely inside the UI-thread task because it creates Swing components.
                Pair<JBPopup, DefaultListModel<TransferQuickPickItem>> popupAndModel = this.createQuickPickPopup(project, params, sessionId, data, hasPlaceholder);

                JBPopup popup = popupAndModel.getFirst();
                DefaultListModel<TransferQuickPickItem> listModel = popupAndModel.getSecond();

                // visible defaults to false when missing.
                boolean visible = params.getBooleanValue("visible", false);
                if (visible) {
                    if (hasPlaceholder) {
                        // 计算居中偏上位置
                        Window window = WindowManager.getInstance().getFrame(project);

                        // Centers the popup horizontally on the project frame, with its top at the
                        // frame's top. For a frame at x=100 that is 1200 wide and a popup 420
                        // wide, x = 100 + (1200 - 420) / 2 = 490.
                        int x = window.getX() + (window.getWidth() - popup.getContent().getPreferredSize().width) / 2;

                        int y = window.getY();

                        popup.show(new RelativePoint(new Point(x, y)));
                    } else {
                        // 默认显示在鼠标位置
                        PointerInfo pointerInfo = MouseInfo.getPointerInfo(); // 鼠标位置
                        // Without a text field, the popup opens at the pointer's current screen
                        // location.
                        Point mouseLocation = pointerInfo.getLocation();

                        popup.show(new RelativePoint(mouseLocation));
                    }
                } else {
                    // A hidden popup is built and cancelled at once, which fires onClosed and
                    // sends onDidHide, yet it is still stored in the session below.
                    popup.cancel();
                }

                // 保存会话引用
                finalSession.popup = popup;
                // popup and listModel are written only here, on the UI thread, and the update and
                // dispose tasks read them there.
                finalSession.listModel = listModel;
                // Ties the popup's lifetime to the session, so disposing the session disposable
                // also disposes the popup.
                Disposer.register(finalSession.disposable, popup);
            } catch (Exception e) {
                LogManager.warn(MainThreadQuickOpen.class, "Failed to show quick pick popup: " + e);
                // The two-argument remove drops the entry only if it still maps to this session,
                // so a newer session with the same id is left alone.
                sessions.remove(sessionId, finalSession);
                Disposer.dispose(finalSession.disposable);
            }
        });
    }

    /**
     * QuickPick 数据封装类
     */
    private static class QuickPickData {
        /**
         * Rows in display order, including empty-label divider rows, with labeled separators
         * already folded into item descriptions.
         */
        List<TransferQuickPickItem> items;

        Map<Integer, String> separatorLabels;

        QuickPickData(List<TransferQuickPickItem> items, Map<Integer, String> separatorLabels) {
            this.items = items;
            this.separatorLabels = separatorLabels;
        }
    }

    /**
     * 解析 items 数组，处理分割逻辑
     * 规则：
     * separator 的 label 为空时作为独立的分割线加入列表；
     * label 不为空时不加入列表，而是作为其后第一个 item 的 description
     */
    private QuickPickData parseQuickPickItemsAndSeparators(JSONArray itemsJson) {
        // Example: [separator "", A, separator "Recent", B, C] yields rows divider, A, B with
        // description "Recent", and C. A labeled separator with no item after it is dropped, and
        // two labeled separators in a row keep only the later label.
        List<TransferQuickPickItem> items = new ArrayList<>();

        Map<Integer, String> separatorLabels = new HashMap<>();
        if (itemsJson != null) {
            String pendingSeparatorLabel = null;

            for (Object itemObj : itemsJson) {
                // Entries that are not JSON objects are skipped silently.
                if (itemObj instanceof JSONObject jsonItem) {
                    // 判断 item 类型
                    String type = jsonItem.getString("type");
                    if ("separator".equals(type)) {
                        // 此处需要进行独立分割线和带标题分割线的分别处理
                        String label = jsonItem.getString("label");
                        // Separators must carry a label string; the empty string marks a plain
                        // divider row.
                        if (label.isEmpty()) {
                            // 独立分割线，渲染时单独绘制
                            TransferQuickPickItem separatorItem = new TransferQuickPickItem();
                            separatorItem.setType("separator");
                            separatorItem.setLabel(jsonItem.getString("label"));

                            items.add(separatorItem);
                        } else {
                            // 需要将label记录，用于第一个出现的item
                            pendingSeparatorLabel = label;
                        }

                        continue;
                    }

                    // Non-separator entries are mapped field by field onto TransferQuickPickItem
                    // through fastjson2.
                    TransferQuickPickItem item = jsonItem.toJavaObject(TransferQuickPickItem.class);
                    // 如果有前一个未被消费的 separator label
                    if (pendingSeparatorLabel != null) {
                        // 给当前 item 的 description 赋值并消费
                        item.setDescription(pendingSeparatorLabel);

                        // A pending label overrides any description the item already had, and it
                        // applies to this one item only.
                        pendingSeparatorLabel = null;
                    }

                    items.add(item);
                }
            }
        }

        return new QuickPickData(items, separatorLabels);
    }

    /**
     * Text field that paints a gray hint over its empty content; the hint is never part of
     * getText().
     */
    public static class PlaceholderTextField extends JTextField {
        private String placeholder;

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
            // Repaints so that a hint change shows immediately.
            this.repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // The hint is drawn after normal painting, and only while the text is empty.
            if (this.placeholder != null && this.getText().isEmpty()) {
                // Draws on a copy of the graphics so the gray color does not leak into later
                // painting; the copy is disposed at the end.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setColor(Color.GRAY);

                Insets insets = this.getInsets();
                FontMetrics fm = g2.getFontMetrics();
                // Centers the text baseline vertically. With height 30, ascent 12 and descent 3, y
                // = (30 + 12 - 3) / 2 = 19.
                int y = (this.getHeight() + fm.getAscent() - fm.getDescent()) / 2;
                // Starts 8 pixels past the left inset.
                g2.drawString(this.placeholder, insets.left + 8, y);
                g2.dispose();
            }
        }
    }

    /**
     * 创建 QuickPick 弹框
     */
    private Pair<JBPopup, DefaultListModel<TransferQuickPickItem>> createQuickPickPopup(Project project, JSONObject params, int sessionId, QuickPickData data, boolean hasPlaceholder) {
        // 弹框UI对象
        JBPopup[] popupRef = new JBPopup[1];

        // 1. 标题、提示及列表数据
        String title = params.getString("title");
        // A missing or empty title falls back to the plugin name constant. A missing prompt
        // becomes empty, which leaves out the prompt label.
        title = (title != null && !title.isEmpty()) ? title : PluginInfo.COPILOT_NAME;
        String prompt = params.getString("prompt") == null ? "" : params.getString("prompt");

        // Copied so that appending the reset row does not touch data.items.
        List<TransferQuickPickItem> items = new ArrayList<>(data.items);

        // 2. 输入框，默认最后有个复位状态按钮，如果有输入框则不展示复位按钮，刷新时不刷新输入框
        PlaceholderTextField textField = new PlaceholderTextField();

        // The reset row and the text field exclude each other: a placeholder key adds the field,
        // and its absence adds the reset row.
        if (hasPlaceholder) {
            textField.setPlaceholder(params.getString("placeholder"));
        } else {
            items.add(this.createResetItem());
        }

        // Matching preferred, minimum and maximum sizes fix the panel's height to the field's
        // preferred height while letting its width stretch.
        int textFieldHeight = textField.getPreferredSize().height;
        JPanel textFieldPanel = new JPanel(new BorderLayout());
        textFieldPanel.add(textField, BorderLayout.CENTER);
        // 输入框固定高度，宽度随布局伸展
        textFieldPanel.setPreferredSize(new Dimension(10, textFieldHeight));
        textFieldPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, textFieldHeight));
        textFieldPanel.setMinimumSize(new Dimension(10, textFieldHeight));

        // 3. 可选项列表
        DefaultListModel<TransferQuickPickItem> listModel = new DefaultListModel<>();
        items.forEach(listModel::addElement);

        JList<TransferQuickPickItem> jList = new JList<>(listModel);
        // Single selection, because each notification sends one handle. Cell height -1 lets each
        // row size itself, so divider rows render 2 pixels tall. The first non-divider is selected
        // in a deferred task. That task runs after the custom selection model and the selection
        // listener below are installed, so the initial selection is reported through
        // onDidChangeActive.
        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // 支持自定义 cell 高度
        jList.setFixedCellHeight(-1);

        // 默认选中第一个非 separator，选中直接广播激活通知
        SwingUtilities.invokeLater(() -> this.selectFirstNonSeparator(jList, listModel));

        // The wrapper stacks an invisible spacer above the list. The spacer forces the list to at
        // least 200 pixels wide, or QUICK_MODAL_SELECTOR_POPUP_MIN_SIZE when a text field is
        // shown.
        JPanel listWrapper = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // 设置列表最小宽度，有输入框时更宽
        int minListWidth = 200;

        if (hasPlaceholder) {
            minListWidth = QUICK_MODAL_SELECTOR_POPUP_MIN_SIZE;
        }

        Box spacer = Box.createHorizontalBox();
        spacer.setMinimumSize(new Dimension(minListWidth, 0));
        spacer.setPreferredSize(new Dimension(minListWidth, 0));

        listWrapper.add(spacer, gbc);
        listWrapper.add(jList, gbc);

        // 禁用 separator 的选中与事件广播
        jList.setSelectionModel(new DefaultListSelectionModel() {
            @Override
            public void setSelectionInterval(int index0, int index1) {
                // Rejects the whole request when any index in the range is a divider, so clicks
                // and setSelectedIndex on a divider leave the previous selection in place.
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

        // 支持 type=separator 独立渲染
        jList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if (value instanceof TransferQuickPickItem item) {
                    // Divider rows get a fresh transparent label, 2 pixels high, that draws one
                    // horizontal line at mid-height in the popup separator color.
                    if ("separator".equals(item.getType())) {
                        // 分隔线样式，占一行
                        JLabel sep = new JLabel() {
                            @Override
                            public Dimension getPreferredSize() {
                                return new Dimension(10, 2);
                            }

                            @Override
                            protected void paintComponent(Graphics g) {
                                super.paintComponent(g);
                                g.setColor(JBUI.CurrentTheme.Popup.separatorColor());
                                int y = getHeight() / 2;
                                g.drawLine(0, y, getWidth(), y);
                            }
                        };
                        sep.setOpaque(false);

                        return sep;
                    }

                    // The default renderer first applies colors, font and the toString text; the
                    // text and icon are then replaced.
                    JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                    // textLabel wins over label when set. A description, including one taken from
                    // a labeled separator, is appended in 【】 brackets, for example A【Recent】.
                    String mainText = item.getTextLabel() != null ? item.getTextLabel() : item.getLabel();
                    String desc = item.getDescription();

                    if (desc != null && !desc.isEmpty()) {
                        label.setText(mainText + "【" + desc + "】");
                    } else {
                        label.setText(mainText);
                    }

                    String iconLabel = item.getIconLabel();

                    // An unrecognised icon name yields no icon.
                    if (iconLabel != null) {
                        label.setIcon(getIconByIconLabel(iconLabel));
                    }

                    return label;
                }

                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });

        // 4. 输入框变化发送IPC
        textField.getDocument().addDocumentListener(new DocumentListener() {
            // Each insert, removal or attribute change sends the full current text; replies are
            // ignored.
            void update() {
                // 广播 onDidChangeValue 通知
                String input = textField.getText();

                NodeRunner.getInstance(project).getQuickOpen().onDidChangeValue(sessionId, input, jsonObject -> {
                });
            }

            public void insertUpdate(DocumentEvent e) {
                update();
            }

            public void removeUpdate(DocumentEvent e) {
                update();
            }

            public void changedUpdate(DocumentEvent e) {
                update();
            }
        });

        // 5.1 选择列表选项发送IPC
        jList.addListSelectionListener(e -> {
            // Skips intermediate adjustment events and divider rows, then reports the selected
            // row's handle as the active item.
            if (!e.getValueIsAdjusting()) {
                TransferQuickPickItem selected = jList.getSelectedValue();

                if (selected != null && !"separator".equals(selected.getType())) {
                    NodeRunner.getInstance(project).getQuickOpen().onDidChangeActive(sessionId, Collections.singletonList(selected.getHandle()), jsonObject -> {
                        // 激活状态通知
                    });
                }
            }
        });

        // 5.2 模拟Enter回车结果
        jList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // 单击选择
                if (e.getClickCount() == 1) {
                    // 分割线不可选，点在分割线上时不接受此前选中的项
                    int clickedIndex = jList.locationToIndex(e.getPoint());
                    // locationToIndex gives the nearest row, or -1 for an empty list. A click that
                    // lands on a divider returns here without accepting or closing.
                    if (clickedIndex >= 0 && "separator".equals(listModel.getElementAt(clickedIndex).getType())) {
                        return;
                    }
                    // By the time mouseClicked runs, the press has already moved the selection to
                    // the clicked row, so this is the clicked item.
                    TransferQuickPickItem selected = jList.getSelectedValue();

                    // 复位状态
                    if (selected != null && selected.getHandle() == -1) {
                        // Handle -1 marks the reset row from createResetItem. That row resets the
                        // project's Node service locally instead of sending a selection.
                        NodeProjectService nodeProjectService = project.getService(NodeProjectService.class);
                        // 重置所有状态
                        if (nodeProjectService != null) {
                            nodeProjectService.reset();
                        }
                    } else if (selected != null && !"separator".equals(selected.getType())) {
                        // 模拟JS代码逻辑
                        NodeRunner.getInstance(project).getQuickOpen().onDidChangeSelection(sessionId, Collections.singletonList(selected.getHandle()), jsonObject -> {
                        });

                        // Selection is sent before accept, the same order as on the Enter path.
                        // The popup is then cancelled for any single click that is not on a
                        // divider, even when nothing is selected, which also sends onDidHide.
                        NodeRunner.getInstance(project).getQuickOpen().onDidAccept(sessionId, jsonObject -> {
                        });
                    }

                    // 关闭当前弹窗
                    popupRef[0].cancel();
                }
            }
        });

        // 5.3 输入框回车发送选择事件
        textField.addActionListener(e -> {
            // 回车时，发送选中项
            TransferQuickPickItem selected = jList.getSelectedValue();

            // Enter acts only when a non-divider row is selected. Here the reset row's handle -1
            // is sent as an ordinary selection, since only the mouse path checks for it.
            if (selected != null && !"separator".equals(selected.getType())) {
                // 模拟JS代码逻辑
                NodeRunner.getInstance(project).getQuickOpen().onDidChangeSelection(sessionId, Collections.singletonList(selected.getHandle()), jsonObject -> {
                });

                NodeRunner.getInstance(project).getQuickOpen().onDidAccept(sessionId, jsonObject -> {
                });

                // 关闭当前弹窗
                popupRef[0].cancel();
            }
        });

        // Up and Down in the field move the list selection past divider rows and stop at either
        // end without wrapping. With rows [A, divider, B] and A selected, Down checks index 1,
        // skips it and selects B. With nothing selected (index -1), Down selects the first
        // non-divider.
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

        // 6. 组装整体内容，包含提示+输入框+列表
        JPanel panel = new JPanel(new GridBagLayout());
        // Vertical stack of an optional prompt, then the text field and a 4-pixel gap when a
        // placeholder was given, then the list. Each constraint takes a full row and stretches
        // horizontally.
        GridBagConstraints panelGbc = new GridBagConstraints();
        panelGbc.fill = GridBagConstraints.HORIZONTAL;
        panelGbc.weightx = 1.0f;
        panelGbc.gridwidth = GridBagConstraints.REMAINDER;

        // 8 pixels of padding on the left, right and bottom, and none on top under the title.
        panel.setBorder(new EmptyBorder(0, 8, 8, 8));

        if (!prompt.isEmpty()) {
            JLabel promptLabel = new JLabel(prompt);
            panel.add(promptLabel, panelGbc);
        }

        if (hasPlaceholder) {
            panel.add(textFieldPanel, panelGbc);
            // 如果有输入框垂直间隔
            panel.add(Box.createVerticalStrut(4), panelGbc);
        }

        panel.add(listWrapper, panelGbc);

        // 7. 构建弹框，QuickPick不需要模态
        JBPopup popup = JBPopupFactory.getInstance().createComponentPopupBuilder(panel, textField).setTitle(title).setResizable(true).setMovable(true).setRequestFocus(true).setCancelOnClickOutside(true) // 点击弹窗外部时关闭
                .createPopup();

        // The popup is non-modal, resizable and movable, closes on an outside click and gives
        // focus to the text field. The click and Enter listeners reach it through this one-element
        // slot, because it is created after them. They fire only on user input in the displayed
        // popup, by which point the slot is filled.
        popupRef[0] = popup;

        // 8. 监听弹框关闭事件
        popup.addListener(new JBPopupListener() {
            @Override
            public void onClosed(@NotNull LightweightWindowEvent event) {
                // 广播 onDidHide 通知
                NodeRunner nodeRunner = NodeRunner.getInstance(project);

                // A null NodeRunner skips the hide notification.
                if (nodeRunner == null) {
                    return;
                }

                nodeRunner.getQuickOpen().onDidHide(sessionId, jsonObject -> {
                });
            }
        });

        // Returns the list model too, so later updates can replace rows without rebuilding the
        // popup.
        return Pair.create(popup, listModel);
    }

    /**
     * 复位状态按钮，handle为-1
     */
    private TransferQuickPickItem createResetItem() {
        // Handle -1 is the sentinel the click handler checks. The label is the localized reset
        // text after an icon token prefix, and iconLabel is left unset.
        TransferQuickPickItem resetItem = new TransferQuickPickItem();
        resetItem.setLabel("$(copilot-reset-status)" + LocaleManager.get("reset_plugin_status"));
        resetItem.setType("action");
        resetItem.setHandle(-1);
        return resetItem;
    }

    /**
     * 默认选中第一个非 separator 项
     */
    private void selectFirstNonSeparator(JList<TransferQuickPickItem> jList, ListModel<TransferQuickPickItem> model) {
        // An empty model, or one made only of dividers, leaves the selection untouched. A
        // selection made here fires the list's selection listener.
        for (int i = 0; i < model.getSize(); i++) {
            TransferQuickPickItem item = model.getElementAt(i);

            if (!"separator".equals(item.getType())) {
                jList.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * 更新已有 QuickPick 弹框的列表数据
     */
    private void updateQuickPickPopup(DefaultListModel<TransferQuickPickItem> listModel, QuickPickData data, Project project, int sessionId) {
        // Replaces every row with data.items and keeps nothing from the previous list, so callers
        // include the reset row themselves.
        listModel.clear();
        for (TransferQuickPickItem item : data.items) {
            listModel.addElement(item);
        }

        if (!listModel.isEmpty()) {
            // Reports the row at index 0 as active straight away, whatever its type. The deferred
            // reselect below may report again for the first non-divider.
            TransferQuickPickItem activeItem = listModel.getElementAt(0);

            NodeRunner.getInstance(project).getQuickOpen().onDidChangeActive(sessionId, Collections.singletonList(activeItem.getHandle()), jsonObject -> {
                // 激活状态通知
            });
        }

        // The session is looked up again, and the popup's disposal is checked before touching it.
        QuickInputSession session = sessions.get(sessionId);

        if (session != null && session.popup != null && !session.popup.isDisposed()) {
            // 1. 刷新 JList 渲染，递归查找 JList
            JList<?> list = findJListInComponent(session.popup.getContent());

            // The list is found by walking the popup content, because the session keeps only its
            // model.
            if (list != null) {
                list.invalidate();

                // Raw casts are needed because the found list is typed JList<?>. It is the list
                // built in createQuickPickPopup, whose model holds TransferQuickPickItem rows.
                SwingUtilities.invokeLater(() -> this.selectFirstNonSeparator((JList) list, (ListModel<TransferQuickPickItem>) list.getModel()));
            }

            // 2. 调用 revalidate/repaint，强制重新布局和渲染
            session.popup.getContent().revalidate();
            // pack(true, true) afterwards resizes both width and height to fit the new rows.
            session.popup.getContent().repaint();
            // 3. 根据内容重新计算 popup pack
            session.popup.pack(true, true);
        }
    }

    /**
     * 递归查找组件树中的第一个 JList
     */
    private JList<?> findJListInComponent(java.awt.Component component) {
        // Depth-first search in child order; returns the first JList met, or null when there is
        // none.
        if (component instanceof JList) {
            return (JList<?>) component;
        }

        if (component instanceof java.awt.Container) {
            for (java.awt.Component child : ((java.awt.Container) component).getComponents()) {
                JList<?> list = this.findJListInComponent(child);
                if (list != null) return list;
            }
        }

        return null;
    }

    private void showQuickModalSelectorPopup(Project project, List<Object> args, Consumer<Object> complete) {
        try {
            // Only one modal selector exists at a time: a new $show disposes the previous session
            // before building another.
            if (this.currentQuickModalSession != null) {
                // 关闭弹框
                this.currentQuickModalSession.dispose();

                this.currentQuickModalSession = null;
            }

            // Options come from the second argument, which must be a JSONObject; the first is not
            // read.
            JSONObject params = (JSONObject) args.get(1);
            String title = params.getString("title");

            // 列表 JBList
            JBList<TransferQuickPickItem> modalSelectorList = new JBList<>();
            // sessionDisposable
            Disposable disposable = Disposer.newDisposable("QuickModalSelectorSession");

            // 监听选择事件，发送 handle 给插件侧
            modalSelectorList.addListSelectionListener(e -> {
                // Ignores selection events once the session is gone or no longer valid.
                if (this.currentQuickModalSession == null || !this.currentQuickModalSession.isValid()) {
                    return;
                }

                // 获取被选中的项
                TransferQuickPickItem selectedItem = modalSelectorList.getSelectedValue();

                // A null selection, as after setModel clears it, does nothing. A real one answers
                // the pending $show with the item's handle and closes the popup, after which the
                // close listener also calls complete with null.
                if (selectedItem != null) {
                    // 向插件侧发送回调
                    complete.accept(selectedItem.getHandle());

                    // 关闭弹框
                    currentQuickModalSession.popup.cancel();
                }
            });

            // hover效果
            modalSelectorList.setCellRenderer(new DefaultListCellRenderer() {
                @Override
                public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    // 只在当前 hover 时修改背景色
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                    // Paints the row under the pointer with the selection background; other rows
                    // keep the colors the default renderer set.
                    Point mousePos = list.getMousePosition();
                    if (mousePos != null) {
                        int hoverIndex = list.locationToIndex(mousePos);
                        if (hoverIndex == index) {
                            setBackground(UIUtil.getListSelectionBackground());
                        }
                    }

                    return this;
                }
            });

            modalSelectorList.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    // Repainting on every mouse move lets the renderer pick up the new pointer
                    // row.
                    modalSelectorList.repaint(); // 让渲染器重新绘制，hover 生效
                }
            });

            // 构建popup
            JBPopup popup = this.createQuickModalSelectorPopup(title, modalSelectorList);

            // 监听事件
            JBPopupListener quickModalSelectorListener = new JBPopupListener() {
                @Override
                public void onClosed(@NotNull LightweightWindowEvent event) {
                    // 关闭通知，断开插件侧逻辑
                    complete.accept(null);

                    // 如果当前会话仍是该弹框，则重置session
                    if (currentQuickModalSession != null && currentQuickModalSession.popup == popup) {
                        // Cleared only when the field still refers to this popup, so closing an
                        // older popup cannot clear a newer session.
                        currentQuickModalSession = null;
                    }
                }
            };

            // The popup is not shown here; $setItems fills and displays it. complete stays pending
            // until a selection or a close.
            popup.addListener(quickModalSelectorListener);

            // 创建会话
            this.currentQuickModalSession = new QuickModalSelectorSession(popup, modalSelectorList, new ArrayList<>(), disposable);

            // 弹框生命周期一致
            Disposer.register(disposable, popup);

            // 此处不执行回调，选择或关闭弹框时回调
        } catch (Exception e) {
            // On failure, the pending call completes with null at once.
            LogManager.warn(MainThreadQuickOpen.class, "showQuickModalSelector: " + e);

            // 初始化失败promise直接失败
            complete.accept(null);
        }
    }

    /**
     * Returns a listener that completes with null when the popup closes.
     */
    private JBPopupListener createQuickModalSelectorListener(Consumer<Object> complete) {
        return new JBPopupListener() {
            @Override
            public void onClosed(@NotNull LightweightWindowEvent event) {
                // 关闭通知，断开插件侧逻辑
                complete.accept(null);
            }
        };
    }

    private void setQuickModalSelectorItems(Project project, List<Object> args, Consumer<Object> complete) {
        // 如果 session 已销毁或弹框被关闭，直接返回
        if (this.currentQuickModalSession == null || !currentQuickModalSession.isValid()) {
            LogManager.warn(MainThreadQuickOpen.class, "setQuickModalSelectorItems: No valid session found");
            complete.accept(null);
            return;
        }

        // Items arrive as a JSONArray in the second argument.
        JSONArray params = (JSONArray) args.get(1);

        // Uses the same separator parsing as quick picks. The full item list is stored on the
        // session as the source the search filter reads, and the visible model is reset to all
        // items.
        QuickPickData data = this.parseQuickPickItemsAndSeparators(params);
        // 重新设置
        this.currentQuickModalSession.items = data.items;
        this.currentQuickModalSession.list.setModel(JBList.createDefaultListModel(data.items));

        // UI 线程中显示弹框
        ThreadManager.getInstance().runUiThreadSave(() -> {
            // 如果 session 已销毁或弹框被关闭，直接返回
            if (this.currentQuickModalSession == null || !currentQuickModalSession.isValid()) {
                return;
            }

            // Runs later on the UI thread, so the session is checked again first. The popup is
            // centered on the project frame using the fixed 400-pixel width rather than its real
            // width, with its top at the frame's top. A frame at x=0 that is 1000 wide gives x =
            // (1000 - 400) / 2 = 300.
            Component parentComponent = WindowManager.getInstance().getFrame(project);
            // 调整弹框位置到居中偏上
            int x = parentComponent.getX() + (parentComponent.getWidth() - QUICK_MODAL_SELECTOR_POPUP_MIN_SIZE) / 2;
            int y = parentComponent.getY();

            this.currentQuickModalSession.popup.show(new RelativePoint(new Point(x, y)));

            // Revalidates and repaints after showing, so the newly set model is laid out.
            currentQuickModalSession.popup.getContent().revalidate();
            currentQuickModalSession.popup.getContent().repaint();
        });

        // Completes immediately; the chosen handle is delivered through the callback held from
        // $show.
        complete.accept(null);
    }

    /**
     * Builds the selector body: a search field above the list, with the field taking focus when
     * the popup opens.
     */
    public JBPopup createQuickModalSelectorPopup(String title, JBList<TransferQuickPickItem> modalSelectorList) {
        // 创建面板和搜索框
        JPanel panel = new JPanel(new BorderLayout());

        JTextField searchField = new JTextField();

        // 构建布局
        panel.add(searchField, BorderLayout.NORTH);
        panel.add(modalSelectorList, BorderLayout.CENTER);

        // 监听输入，动态过滤 listModel
        searchField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) { filter(); }
            @Override
            public void removeUpdate(DocumentEvent e) { filter(); }
            @Override
            public void changedUpdate(DocumentEvent e) { filter(); }

            private void filter() {
                // Filters against the session's full item list, not the current model, so deleting
                // characters brings items back.
                if (currentQuickModalSession == null || !currentQuickModalSession.isValid()) {
                    return;
                }

                // Case-insensitive substring match on label: typing "GE" keeps "Change" and
                // "General". An empty field restores the whole list. Divider rows have empty
                // labels, so any non-empty filter drops them.
                String filterText = searchField.getText().toLowerCase();
                // 原始list
                List<TransferQuickPickItem> items = currentQuickModalSession.items;

                if (TextUtils.isEmpty(filterText)) {
                    modalSelectorList.setModel(JBList.createDefaultListModel(items));

                    return;
                }

                DefaultListModel<TransferQuickPickItem> filteredModel = new DefaultListModel<>();

                for (int i = 0; i < items.size(); i++) {
                    TransferQuickPickItem item = items.get(i);

                    if (item.getLabel().toLowerCase().contains(filterText)) {
                        filteredModel.addElement(item);
                    }
                }

                modalSelectorList.setModel(filteredModel);
            }
        });

        // 构建弹框
        JBPopup popup = JBPopupFactory.getInstance().createComponentPopupBuilder(panel, searchField)
                .setTitle(title)
                .setMovable(false)
                .setResizable(false)
                .setRequestFocus(true)
                .setModalContext(true)
                .createPopup();

        // 设置最小宽度
        popup.setMinimumSize(new Dimension(QUICK_MODAL_SELECTOR_POPUP_MIN_SIZE, popup.getContent().getPreferredSize().height));

        // The popup has a modal context and a fixed position and size. Its minimum width is 400
        // pixels, and its minimum height is the content's preferred height when it is built,
        // before $setItems adds rows.
        return popup;
    }

    /**
     * 处理 showInputBox 请求，弹出输入框并返回用户输入
     */
    private void showInputBox(Project project, List<Object> args, Consumer<Object> complete) {
        // With no arguments, the call completes with null and shows no dialog.
        if (args == null || args.isEmpty()) {
            complete.accept(null);
            return;
        }

        // Option parsing and the dialog both run inside the UI-thread task, and complete is called
        // from there with the result.
        ThreadManager.getInstance().runUiThread(() -> {
            try {
                // 解析options
                JSONObject options = null;

                if (args.get(0) != null) {
                    // args.get(0) must be a JSONObject or null.
                    options = (JSONObject) args.get(0);
                }

                // 默认值
                String title = PluginInfo.COPILOT_NAME;
                String prompt = "";
                String placeHolder = "";
                String initialValue = "";
                boolean isPassword = false;

                // Each option replaces its default only when present and non-null. The keys are
                // title, prompt, placeHolder with a capital H, value for the initial text, and
                // password.
                if (options != null) {
                    if (options.containsKey("title") && options.getString("title") != null) {
                        title = options.getString("title");
                    }

                    if (options.containsKey("prompt") && options.getString("prompt") != null) {
                        prompt = options.getString("prompt");
                    }

                    if (options.containsKey("placeHolder") && options.getString("placeHolder") != null) {
                        placeHolder = options.getString("placeHolder");
                    }

                    if (options.containsKey("value") && options.getString("value") != null) {
                        initialValue = options.getString("value");
                    }

                    if (options.containsKey("password")) {
                        // password falls back to false when its value is null.
                        isPassword = options.getBooleanValue("password", false);
                    }
                }

                // 创建自定义输入弹框
                String result = this.showCustomInputDialog(project, title, prompt, placeHolder, initialValue, isPassword);

                // Null when the dialog was cancelled, otherwise the field's text, which may be
                // empty.
                complete.accept(result);
            } catch (Exception e) {
                LogManager.warn(MainThreadQuickOpen.class, "showInputBox error: " + e.getMessage());
                complete.accept(null);
            }
        });
    }

    /**
     * 创建自定义输入弹框
     */
    private String showCustomInputDialog(Project project, String title, String prompt, String placeHolder, String initialValue, boolean isPassword) {
        InputBoxDialog dialog = new InputBoxDialog(project, title, prompt, placeHolder, initialValue, isPassword);

        // showAndGet blocks until the dialog closes, and returns true only for OK.
        if (dialog.showAndGet()) {
            return dialog.getInputValue();
        }

        return null;
    }

    /**
     * 自定义输入弹框类
     */
    private static class InputBoxDialog extends DialogWrapper {
        private final String prompt;
        private final String placeHolder;
        private final String initialValue;
        private final boolean isPassword;

        private JTextField textField;

        public InputBoxDialog(Project project, String title, String prompt, String placeHolder, String initialValue, boolean isPassword) {
            // Modal dialog parented to the project; true lets it act as a parent for other
            // windows.
            super(project, true);

            this.prompt = prompt;
            this.placeHolder = placeHolder;
            this.initialValue = initialValue;
            this.isPassword = isPassword;

            this.setTitle(title);
            // init() must come after the field assignments, since it calls createCenterPanel,
            // which reads them.
            this.init();
        }

        @Override
        protected JComponent createCenterPanel() {
            JPanel panel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            // 4 pixels above and below each row.
            gbc.insets = JBUI.insets(4, 0);

            // 添加提示信息
            if (prompt != null && !prompt.isEmpty()) {
                JLabel promptLabel = new JLabel(prompt);

                panel.add(promptLabel, gbc);
            }

            // 创建文本字段
            if (isPassword) {
                // Password mode uses a masking field and shows no placeholder hint.
                this.textField = new JPasswordField(initialValue);
            } else {
                this.textField = new PlaceholderTextField();
                ((PlaceholderTextField) this.textField).setPlaceholder(placeHolder);
                this.textField.setText(initialValue);
            }

            // 30 columns sets the field's preferred width.
            this.textField.setColumns(30);

            panel.add(this.textField, gbc);

            return panel;
        }

        @Override
        public JComponent getPreferredFocusedComponent() {
            // Gives the field focus when the dialog opens.
            return this.textField;
        }

        public String getInputValue() {
            // Null only if the center panel was never built.
            return this.textField != null ? this.textField.getText() : null;
        }
    }

    private void showQuickPickFileDialog(Project project, int sessionId, Consumer<Object> complete) {
        // Runs on the default async executor so the wait below does not block the request thread;
        // the chooser itself is created on the UI thread.
        CompletableFuture.supplyAsync(() -> {
            CompletableFuture<String> selectedPathFuture = new CompletableFuture<>();

            ApplicationManager.getApplication().invokeLater(() -> {
                CodeReviewFileChooserDialog chooserDialog = new CodeReviewFileChooserDialog(project, null, null, null, null, false);

                // 显示弹窗
                chooserDialog.show();

                // The choice is read right after show() returns. With no file chosen, the future
                // completes with null.
                if (chooserDialog.getSelectedFile() != null) {
                    selectedPathFuture.complete(chooserDialog.getSelectedFile().getVirtualFile().getPath());
                } else {
                    selectedPathFuture.complete(null);
                }
            });

            String selectedFilePath = null;

            try {
                // Waits up to one day for the UI task; a timeout, interruption or error is logged
                // and treated as no choice.
                selectedFilePath = selectedPathFuture.get(1, TimeUnit.DAYS);
            } catch (Exception e) {
                LogManager.warn(MainThreadQuickOpen.class, "Choose project file error");
            }

            return selectedFilePath;
        }).thenAccept(selectedFilePath -> {
            // A cancelled or failed choice answers the caller with null and sends no
            // notifications.
            if (selectedFilePath == null) {
                // 返回空
                complete.accept(null);
            } else {
                // The selection carries no handles and is followed by accept; the path itself goes
                // back through complete.
                NodeRunner.getInstance(project).getQuickOpen().onDidChangeSelection(sessionId, null, jsonObject -> {
                });

                NodeRunner.getInstance(project).getQuickOpen().onDidAccept(sessionId, jsonObject -> {
                });

                // 选中文件
                complete.accept(selectedFilePath);
            }
        });
    }

    private Icon getIconByIconLabel(String iconLabel) {
        Icon icon = null;

        // sign-out and debug-console share one icon, as do sync and arrow-circle-up; any other
        // name returns null.
        switch (iconLabel) {
            case "account" -> {
                icon = AllIcons.General.User;
            }
            case "check" -> {
                icon = SdkIcons.COPILOT_ACTIVATE_COMPLETION;
            }
            case "blank" -> {
                icon = SdkIcons.COPILOT_DEACTIVATE_COMPLETION;
            }
            case "gear" -> {
                icon = AllIcons.General.Gear;
            }
            case "keyboard" -> {
                icon = AllIcons.Debugger.EvaluateExpression;
            }
            case "sync" -> {
                icon = SdkIcons.COPILOT_CHECK_UPDATE;
            }
            case "output" -> {
                icon = AllIcons.General.OpenDisk;
            }
            case "book" -> {
                icon = SdkIcons.COPILOT_START_PAGE;
            }
            case "feedback" -> {
                icon = SdkIcons.COPILOT_ISSUE_FEEDBACK;
            }
            case "sign-out", "debug-console" -> {
                icon = SdkIcons.COPILOT_LOGOUT;
            }
            case "arrow-circle-up" -> {
                icon = SdkIcons.COPILOT_CHECK_UPDATE;
            }
            case "package" -> {
                icon = SdkIcons.COPILOT_PACKAGE;
            }
            case "copilot-reset-status" -> {
                icon = SdkIcons.COPILOT_RESET_STATUS;
            }
            default -> {
            }
        }

        return icon;
    }
}
