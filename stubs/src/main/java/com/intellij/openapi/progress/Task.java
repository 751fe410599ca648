// Stand-in for the host API (com.intellij.openapi.progress.Task): only what the plug-in uses.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
    private final String title;

    /**
     * The project and canBeCancelled are dropped here, whereas the real Task keeps both and can
     * report them.
     */
    protected Task(Project project, String title, boolean canBeCancelled) {
        this.title = title;
    }

    public abstract void run(ProgressIndicator indicator);

    /** Called on the Swing thread when the task ended with its indicator canceled. */
    public void onCancel() {
    }

    public String getTitle() {
        return title;
    }

    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title) {
            this(project, title, true);
        }

        public Backgroundable(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }

        public void queue() {
            ProgressManager.getInstance().run(this);
        }
    }

    public abstract static class Modal extends Task {
        public Modal(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }
    }

    public abstract static class WithResult<T, E extends Exception> extends Modal {
        private T result;
        private Throwable error;

        protected WithResult(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }

        protected abstract T compute(ProgressIndicator indicator) throws E;

        @Override
        public final void run(ProgressIndicator indicator) {
            try {
                result = compute(indicator);
            } catch (Throwable t) {
                error = t;
            }
        }

        @SuppressWarnings("unchecked")
        T getResult() throws E {
            if (error instanceof RuntimeException) {
                throw (RuntimeException) error;
            }
            if (error instanceof Error) {
                throw (Error) error;
            }
            if (error != null) {
                throw (E) error;
            }
            return result;
        }
    }
}
