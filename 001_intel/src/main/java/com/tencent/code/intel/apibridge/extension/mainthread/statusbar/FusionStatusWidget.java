/*
 * Shows one extension-defined status bar entry as text and runs the entry's command when it is
 * clicked. The raw argument list of the status bar request is kept unchanged, and the extract
 * methods read fixed positions from it: index 4 holds the title, 5 a tooltip object whose value
 * field is shown, and 7 a command object whose id is run. The request handler checks for at least
 * 13 items before building a widget, so these reads stay in range.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.statusbar;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.util.Consumer;
import com.tencent.code.intel.apibridge.extension.extension.command.CommandDto;
import com.tencent.code.intel.apibridge.extension.extension.command.ExtHostCommands;
import com.tencent.code.intel.util.JsonRpcUtils;

import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FusionStatusWidget implements StatusBarWidget {

    private final String id;
    private final String displayText;
    private final Project project;
    /**
     * Not final, because updateArgs may swap it; the tooltip and click command are read from it
     * each time they are asked for.
     */
    private List<Object> args;

    public FusionStatusWidget(Project project, String id, String displayText, List<Object> args) {
        this.project = project;
        this.id = id;
        this.displayText = displayText;
        updateArgs(args);
    }

    @NotNull
    public String ID() {
        return this.id;
    }

    @Override
    public WidgetPresentation getPresentation() {
        // Holds the outer widget so the anonymous presentation can call its extract methods.
        var that = this;
        return new StatusBarWidget.TextPresentation() {
            @Override
            public @NotNull @NlsContexts.Label String getText() {
                return displayText;
            }

            @Override
            public float getAlignment() {
                return 1.0F;
            }

            @Override
            public @NotNull String getShortcutText() {
                return displayText;
            }

            @Override
            public String getTooltipText() {
                return that.extractToolTipText();
            }

            @Override
            public Consumer<MouseEvent> getClickConsumer() {
                var command = that.extractClickCmd();
                // Returning null leaves the entry without a click action when the command slot is
                // empty.
                if (command == null || command.isEmpty()) {
                    return null;
                }
                return mouseEvent -> {
                    // The command id is read again at click time, so an updateArgs between showing
                    // and clicking changes what runs.
                    ExtHostCommands.executeCommand(project, that.extractClickCmd(), Collections.emptyList(), o -> {
                    });
                };
            }
        };
    }

    @Override
    public void install(@NotNull StatusBar statusBar) {
    }

    @Override
    public void dispose() {

    }

    public void updateArgs(List<Object> args) {
        this.args = args;
    }

    public String extractToolTipText() {
        // A null slot gives an empty string; otherwise the object is converted to JSON and its
        // value field is returned.
        return args.get(5) == null ? "" : JsonRpcUtils.toJavaObject(args.get(5), JSONObject.class).getString("value");
    }

    public String extractTitleText() {
        return args.get(4) == null ? "" : args.get(4).toString();
    }

    public String extractClickCmd() {
        // The slot is converted to a CommandDto and only its id is used; the click runs it with no
        // arguments.
        return args.get(7) == null ? "" : JsonRpcUtils.toJavaObject(args.get(7), CommandDto.class).getId();
    }

    public String getDisplayText() {
        return displayText;
    }
}
