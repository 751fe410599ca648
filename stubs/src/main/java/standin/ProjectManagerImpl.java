// Stand-in for the host's project manager: the open projects, and the project life-cycle published on the application bus.
package standin;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.Topic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the open projects in a list and announces project opening and closing as synchronous
 * messages on the application bus. Every listener added through any overload of
 * addProjectManagerListener receives these messages, and each close sends its three notices in the
 * order closeProject runs them before the project is disposed.
 */
public class ProjectManagerImpl extends ProjectManager {
    public static final ProjectManagerImpl INSTANCE = new ProjectManagerImpl();
    private static final Topic<ProjectManagerListener> TOPIC = new Topic<>(ProjectManagerListener.class);
    private final List<Project> open = new CopyOnWriteArrayList<>();
    private Project defaultProject;

    @Override
    public Project[] getOpenProjects() {
        return open.toArray(new Project[0]);
    }

    @Override
    public synchronized Project getDefaultProject() {
        if (defaultProject == null) {
            defaultProject = new ProjectImpl(null, true);
        }
        return defaultProject;
    }

    @Override
    public void addProjectManagerListener(ProjectManagerListener listener) {
        ApplicationImpl.getInstance().getMessageBus().connect().subscribe(TOPIC, listener);
    }

    @Override
    public void addProjectManagerListener(ProjectManagerListener listener, Disposable parentDisposable) {
        ApplicationImpl.getInstance().getMessageBus().connect(parentDisposable).subscribe(TOPIC, listener);
    }

    /** The listener hears of this project only, until the project is disposed. */
    @Override
    public void addProjectManagerListener(Project project, ProjectManagerListener listener) {
        ApplicationImpl.getInstance().getMessageBus().connect(project).subscribe(TOPIC, new ProjectManagerListener() {
            @Override
            public void projectOpened(Project p) {
                if (p == project) {
                    listener.projectOpened(p);
                }
            }

            @Override
            public void projectClosing(Project p) {
                if (p == project) {
                    listener.projectClosing(p);
                }
            }

            @Override
            public void projectClosingBeforeSave(Project p) {
                if (p == project) {
                    listener.projectClosingBeforeSave(p);
                }
            }

            @Override
            public void projectClosed(Project p) {
                if (p == project) {
                    listener.projectClosed(p);
                }
            }
        });
    }

    /** Opens the folder as a project, subscribes its listeners from plugin.xml and tells the application. */
    public ProjectImpl openProject(String basePath) {
        ProjectImpl project = new ProjectImpl(basePath, false);
        open.add(project);
        PluginXmlLoader.subscribeProjectListeners(project);
        publisher().projectOpened(project);
        return project;
    }

    public void closeProject(Project project) {
        ProjectManagerListener publisher = publisher();
        publisher.projectClosingBeforeSave(project);
        publisher.projectClosing(project);
        open.remove(project);
        publisher.projectClosed(project);
        Disposer.dispose(project);
    }

    private static ProjectManagerListener publisher() {
        return ApplicationImpl.getInstance().getMessageBus().syncPublisher(TOPIC);
    }
}
