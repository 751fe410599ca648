// Stand-in for an open project: a folder on disk with its own services and message bus.
package standin;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class ProjectImpl extends ComponentHost implements Project {
    /** Project services by interface name; the loader fills it. */
    public static final Map<String, String> SERVICES = newRegistry();
    private final String basePath;
    private final String name;
    private final boolean isDefault;
    private List<Runnable> whenInitialized = new ArrayList<>();

    public ProjectImpl(String basePath, boolean isDefault) {
        super(SERVICES, ApplicationImpl.getInstance().bus());
        this.basePath = basePath == null ? null : new File(basePath).getAbsolutePath().replace(File.separatorChar, '/');
        this.name = basePath == null ? "Default" : new File(this.basePath).getName();
        this.isDefault = isDefault;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getBasePath() {
        return basePath;
    }

    @Override
    public VirtualFile getBaseDir() {
        return basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
    }

    /** The name and a hash of the path, as it tells projects of the same name apart. */
    @Override
    public String getLocationHash() {
        return name + Integer.toHexString(String.valueOf(basePath).hashCode());
    }

    /** A project's states live in the host's config, in a folder of the project's own (the host would keep them in the project). */
    @Override
    protected File stateFolder() {
        return new File(PathManager.getConfigPath(), "projects/" + getLocationHash());
    }

    @Override
    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public BooleanSupplier getDisposed() {
        return this::isDisposed;
    }

    public void runWhenInitialized(Runnable action) {
        synchronized (this) {
            if (whenInitialized != null) {
                whenInitialized.add(action);
                return;
            }
        }
        action.run();
    }

    /** Called after the startup activities: runs what waited for them. */
    public void initialized() {
        List<Runnable> pending;
        synchronized (this) {
            pending = whenInitialized;
            whenInitialized = null;
        }
        pending.forEach(Runnable::run);
    }

    @Override
    public String toString() {
        return "Project(" + name + ")";
    }
}
