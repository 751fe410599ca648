// Stand-in for the host API (com.intellij.icons.AllIcons): only what the plug-in uses; each icon is a blank 16x16 square with its name.
package com.intellij.icons;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class AllIcons {
    /**
     * Each icon here is an empty 16 by 16 square that paints nothing and gives its name from
     * toString; the host's icons draw real images.
     */
    private static Icon icon(String name) {
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
            }

            @Override
            public int getIconWidth() {
                return 16;
            }

            @Override
            public int getIconHeight() {
                return 16;
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    public static class General {
        public static final Icon Add = icon("General.Add");
        public static final Icon ChevronDown = icon("General.ChevronDown");
        public static final Icon ChevronLeft = icon("General.ChevronLeft");
        public static final Icon ChevronRight = icon("General.ChevronRight");
        public static final Icon ChevronUp = icon("General.ChevronUp");
        public static final Icon CollapseComponentHover = icon("General.CollapseComponentHover");
        public static final Icon Gear = icon("General.Gear");
        public static final Icon InspectionsOK = icon("General.InspectionsOK");
        public static final Icon OpenDisk = icon("General.OpenDisk");
        public static final Icon ShowInfos = icon("General.ShowInfos");
        /**
         * In the host the dialog icons, such as SuccessDialog and WarningDialog, are larger than
         * 16 by 16, so a layout sized around these squares can differ.
         */
        public static final Icon SuccessDialog = icon("General.SuccessDialog");
        public static final Icon User = icon("General.User");
        public static final Icon Warning = icon("General.Warning");
        public static final Icon WarningDialog = icon("General.WarningDialog");
        public static final Icon Web = icon("General.Web");
    }

    public static class Actions {
        public static final Icon Back = icon("Actions.Back");
        public static final Icon Close = icon("Actions.Close");
        public static final Icon CloseHovered = icon("Actions.CloseHovered");
        public static final Icon FindAndShowNextMatchesSmall = icon("Actions.FindAndShowNextMatchesSmall");
        public static final Icon FindAndShowPrevMatchesSmall = icon("Actions.FindAndShowPrevMatchesSmall");
        public static final Icon More = icon("Actions.More");
        public static final Icon Share = icon("Actions.Share");
        public static final Icon Suspend = icon("Actions.Suspend");
        public static final Icon Unshare = icon("Actions.Unshare");
    }

    public static class Debugger {
        public static final Icon Db_invalid_breakpoint = icon("Debugger.Db_invalid_breakpoint");
        public static final Icon EvaluateExpression = icon("Debugger.EvaluateExpression");
    }

    public static class FileTypes {
        public static final Icon Any_type = icon("FileTypes.Any_type");
    }

    public static class Nodes {
        public static final Icon Folder = icon("Nodes.Folder");
    }

    public static class Process {
        public static final Icon Step_1 = icon("Process.Step_1");
        public static final Icon Step_2 = icon("Process.Step_2");
        public static final Icon Step_3 = icon("Process.Step_3");
        public static final Icon Step_4 = icon("Process.Step_4");
        public static final Icon Step_5 = icon("Process.Step_5");
        public static final Icon Step_6 = icon("Process.Step_6");
        public static final Icon Step_7 = icon("Process.Step_7");
        public static final Icon Step_8 = icon("Process.Step_8");
    }
}
