// Stand-in for the host API (com.intellij.openapi.actionSystem.AnActionEvent): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;

public class AnActionEvent {
    private final InputEvent inputEvent;
    private final DataContext dataContext;
    private final String place;
    private final Presentation presentation;

    public AnActionEvent(InputEvent inputEvent, DataContext dataContext, String place, Presentation presentation) {
        this.inputEvent = inputEvent;
        // A null context or presentation is replaced here; the platform declares both not null.
        this.dataContext = dataContext == null ? DataContext.EMPTY_CONTEXT : dataContext;
        this.place = place;
        this.presentation = presentation == null ? new Presentation() : presentation;
    }

    public static AnActionEvent createFromAnAction(AnAction action, InputEvent event, String place, DataContext dataContext) {
        return new AnActionEvent(event, dataContext, place, action.getTemplatePresentation().clone());
    }

    public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
        return new AnActionEvent(null, dataContext, place, presentation);
    }

    public Project getProject() {
        return getData(CommonDataKeys.PROJECT);
    }

    public <T> T getData(DataKey<T> key) {
        return key.getData(dataContext);
    }

    public DataContext getDataContext() {
        return dataContext;
    }

    public InputEvent getInputEvent() {
        return inputEvent;
    }

    public String getPlace() {
        return place;
    }

    public Presentation getPresentation() {
        return presentation;
    }
}
