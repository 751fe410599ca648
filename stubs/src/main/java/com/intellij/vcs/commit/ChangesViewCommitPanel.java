// Stand-in for the host API (com.intellij.vcs.commit.ChangesViewCommitPanel): the commit UI of the Commit tool window.
package com.intellij.vcs.commit;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.CheckinProjectPanel;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ChangeListManager;
import com.intellij.openapi.vcs.changes.CommitContext;
import com.intellij.openapi.vcs.checkin.CheckinHandler;
import com.intellij.openapi.vcs.checkin.CheckinHandlerFactory;
import com.intellij.openapi.vcs.ui.CommitMessage;
import git4idea.GitUtil;
import git4idea.repo.GitRepository;
import standin.PluginXmlLoader;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The commit message with the actions of the group Vcs.MessageActionGroup, and a Commit button that
 * commits every tracked change with git and then tells the check-in handlers of the plug-in.
 */
public class ChangesViewCommitPanel extends JPanel implements CommitWorkflowUi, CheckinProjectPanel, DataProvider {
    private static final Logger LOG = Logger.getInstance(ChangesViewCommitPanel.class);
    private final Project project;
    private final CommitMessage commitMessage;
    private final AbstractCommitWorkflowHandler workflowHandler = new AbstractCommitWorkflowHandler() {
        @Override
        public CommitWorkflowUi getUi() {
            return ChangesViewCommitPanel.this;
        }
    };

    public ChangesViewCommitPanel(Project project) {
        super(new BorderLayout());
        this.project = project;
        commitMessage = new CommitMessage(project);
        add(commitMessage, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        AnAction group = ActionManager.getInstance().getAction("Vcs.MessageActionGroup");
        if (group instanceof ActionGroup) {
            for (AnAction action : ((ActionGroup) group).getChildren(null)) {
                // the button shows the presentation that the action's update sets, refreshed while the panel is showing
                Presentation presentation = action.getTemplatePresentation().clone();
                JButton button = new JButton(presentation.getText());
                Runnable refresh = () -> {
                    button.setText(presentation.getText());
                    button.setIcon(presentation.getIcon());
                    button.setEnabled(presentation.isEnabled());
                    button.setVisible(presentation.isVisible());
                };
                new Timer(1000, e -> {
                    if (isShowing()) {
                        action.update(AnActionEvent.createFromDataContext("CommitMessage", presentation, DataManager.getInstance().getDataContext(this)));
                        SwingUtilities.invokeLater(refresh);
                    }
                }).start();
                button.addActionListener(e -> {
                    AnActionEvent event = AnActionEvent.createFromDataContext("CommitMessage", presentation, DataManager.getInstance().getDataContext(this));
                    action.update(event);
                    if (presentation.isEnabled() && presentation.isVisible()) {
                        action.actionPerformed(event);
                    }
                    refresh.run();
                });
                buttons.add(button);
            }
        }
        JButton commit = new JButton("Commit");
        commit.addActionListener(e -> commit());
        buttons.add(commit);
        add(buttons, BorderLayout.SOUTH);
    }

    @Override
    public Object getData(String dataId) {
        if (VcsDataKeys.COMMIT_MESSAGE_CONTROL.getName().equals(dataId)) {
            return commitMessage;
        }
        if (VcsDataKeys.COMMIT_WORKFLOW_HANDLER.getName().equals(dataId)) {
            return workflowHandler;
        }
        return null;
    }

    /**
     * Every change of every change list is returned here, because this stub has no tick boxes,
     * unlike the host's panel, which returns only the changes included in the commit.
     */
    @Override
    public List<Change> getIncludedChanges() {
        List<Change> changes = new ArrayList<>();
        ChangeListManager.getInstance(project).getChangeLists().forEach(list -> changes.addAll(list.getChanges()));
        return changes;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public String getCommitMessage() {
        return commitMessage.getComment();
    }

    /** Commits all tracked changes; returns false when there is no repository or git refuses. */
    public boolean commit() {
        // Only the first repository is committed, with `git commit -a`, so the included changes
        // play no part; the handlers are only told `checkinSuccessful`, unlike the host, which
        // also calls `beforeCheckin` and can cancel the commit.
        List<GitRepository> repositories = GitUtil.getRepositoryManager(project).getRepositories();
        List<CheckinHandler> handlers = new ArrayList<>();
        for (CheckinHandlerFactory factory : PluginXmlLoader.instances("checkinHandlerFactory", CheckinHandlerFactory.class)) {
            handlers.add(factory.createHandler(this, new CommitContext()));
        }
        if (repositories.isEmpty() || GitUtil.runGit(new File(repositories.get(0).getRoot().getPath()),
                "commit", "-a", "-m", getCommitMessage()) == null) {
            LOG.warn("commit failed");
            return false;
        }
        LOG.info("committed: " + getCommitMessage());
        handlers.forEach(CheckinHandler::checkinSuccessful);
        project.getMessageBus().syncPublisher(GitRepository.GIT_REPO_CHANGE).repositoryChanged(repositories.get(0));
        return true;
    }
}
