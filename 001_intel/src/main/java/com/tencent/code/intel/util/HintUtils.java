/*
 * Shows Swing components as IntelliJ platform hints anchored above a given point, and hides all
 * hints. The three show methods share one placement rule: the popup's preferred height is
 * subtracted from the point's y so the popup sits above it, clamped to 0 at the top; a y of 200
 * with an 80-pixel popup gives 120, while a y of 50 gives 0. In the show methods any Throwable is
 * logged at info level and swallowed.
 */
package com.tencent.code.intel.util;

import com.intellij.codeInsight.hint.HintManagerImpl;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.LightweightHint;
import com.intellij.ui.awt.RelativePoint;
import com.tencent.code.intel.manager.LogManager;

import java.awt.Point;
import java.util.Arrays;

import javax.swing.JComponent;

/**
 * @ClassName HintUtils
 * @Description hint弹窗工具
 */
public class HintUtils {

    public static void createAndShowHint(Point point, JComponent pointComponent, JComponent showComponent) {
        try {
            // 获取popup的高度
            double popHeight = showComponent.getPreferredSize().getHeight();
            // hint坐标的y值，应是画笔的点y坐标 - popup组件的高度
            Point newPoint = new Point();
            newPoint.setLocation(point.x, point.y >= popHeight ? (int) (point.y - popHeight) : 0);
            // 与画笔组件位置相对应
            RelativePoint relativePoint = new RelativePoint(pointComponent, newPoint);
            // 144: 鼠标移过或移出编辑器时隐藏
            HintManagerImpl.getInstance().showHint(showComponent, relativePoint,
                144, 0);
        } catch (Throwable t) {
            LogManager.info(HintUtils.class, "createAndShowHint-" + t.toString());
        }
    }



    public static void createAndShowCRHint(Point point, JComponent pointComponent, JComponent showComponent) {
        try {
            // 获取popup的高度
            double popHeight = showComponent.getPreferredSize().getHeight();
            // hint坐标的y值，画笔的点y坐标 - popup组件的高度
            Point newPoint = new Point();
            newPoint.setLocation(point.x, point.y >= popHeight ? (int) (point.y - popHeight) : 0);
            // 与画笔组件位置相对应
            RelativePoint relativePoint = new RelativePoint(pointComponent, newPoint);
            // Turning focus off keeps the hint from taking keyboard focus from the component it is
            // shown over.
            showComponent.setFocusable(false);
            showComponent.setRequestFocusEnabled(false);
            // 58: 文本变化、滚动或移出编辑器时隐藏，滚动时更新位置
            HintManagerImpl.getInstance().showHint(showComponent, relativePoint,
                58,
                0);
        } catch (Throwable t) {
            LogManager.info(HintUtils.class, "createAndShowHint-" + t.toString());
        }
    }

    public static void createAndShowEditorHint(Editor editor, Point point, JComponent showComponent) {
        try {
            // 获取popup的高度
            double popHeight = showComponent.getPreferredSize().getHeight();
            // hint坐标的y值，应是画笔的点y坐标 - popup组件的高度
            Point newPoint = new Point();
            newPoint.setLocation(point.x, point.y >= popHeight ? (int) (point.y - popHeight) : 0);
            // Unlike the other two methods, the point is passed straight to the editor hint call
            // along with the editor instead of being wrapped in a RelativePoint.
            LightweightHint lightweightHint = new LightweightHint(showComponent);
            // 130: 文本变化或鼠标移过时隐藏
            HintManagerImpl.getInstanceImpl().showEditorHint(lightweightHint, editor, newPoint,
                130,
                0, false);
        } catch (Throwable t) {
            LogManager.info(HintUtils.class, "createAndShowEditorHint-" + t.toString());
        }
    }

    /**
     * Catches only Exception, while the show methods catch Throwable.
     */
    public static void hideHint() {
        try {
            HintManagerImpl.getInstanceImpl().hideAllHints();
            HintManagerImpl.getInstanceImpl().cleanup();
        } catch (Exception exception) {
            LogManager.info(HintUtils.class, "hideHint:" + exception.toString());
        }
    }

    /**
     * Instance method, unlike the rest: true when file is among the files currently selected in
     * the project's editors, compared with equals.
     */
    public boolean isFileSelected(Project project, VirtualFile file)
    {

        // 返回所有选择的文件的列表
        final VirtualFile[] selectedFiles =
            FileEditorManager.getInstance(project).getSelectedFiles();
        return Arrays.asList(selectedFiles).contains(file);
    }
}
