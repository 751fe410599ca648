// Stand-in for the host API (com.intellij.openapi.command.CommandEvent): only what the plug-in uses.
package com.intellij.openapi.command;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

import java.util.EventObject;

public class CommandEvent extends EventObject {
    private final Runnable command;
    private final String commandName;
    private final Object commandGroupId;
    private final Project project;
    private final Document document;

    public CommandEvent(CommandProcessor processor, Runnable command, String commandName, Object commandGroupId,
                        Project project, Document document) {
        super(processor);
        this.command = command;
        this.commandName = commandName;
        this.commandGroupId = commandGroupId;
        this.project = project;
        this.document = document;
    }

    public Runnable getCommand() {
        return command;
    }

    public String getCommandName() {
        return commandName;
    }

    public Object getCommandGroupId() {
        return commandGroupId;
    }

    public Project getProject() {
        return project;
    }

    public Document getDocument() {
        return document;
    }
}
