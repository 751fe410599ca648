// Stand-in for the host application: Swing thread for UI work, read and write actions run directly, a cached thread pool.
package standin;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;

import javax.swing.SwingUtilities;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

public class ApplicationImpl extends ComponentHost implements Application {
    /** Application services by interface name; the loader fills it. */
    public static final Map<String, String> SERVICES = newRegistry();
    private static final ApplicationImpl INSTANCE = new ApplicationImpl();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "pooled");
        thread.setDaemon(true);
        return thread;
    });

    private ApplicationImpl() {
        super(SERVICES, null);
    }

    public static ApplicationImpl getInstance() {
        return INSTANCE;
    }

    MessageBusImpl bus() {
        return bus;
    }

    /** The application's states live in the options folder of the host's config. */
    @Override
    protected File stateFolder() {
        return new File(PathManager.getConfigPath(), "options");
    }

    @Override
    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void invokeLater(Runnable runnable, ModalityState state) {
        // The modality state is ignored; the host holds the runnable until dialogs of a stricter
        // modality close.
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void invokeLater(Runnable runnable, BooleanSupplier expired) {
        SwingUtilities.invokeLater(() -> {
            if (!expired.getAsBoolean()) {
                runnable.run();
            }
        });
    }

    @Override
    public void invokeAndWait(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
        }
    }

    @Override
    public boolean isDispatchThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    /**
     * Read and write actions run at once on the calling thread with no lock, while the host takes
     * its read-write lock and requires the Swing thread for writes.
     */
    @Override
    public void runReadAction(Runnable action) {
        action.run();
    }

    @Override
    public <T> T runReadAction(Computable<T> computation) {
        return computation.compute();
    }

    @Override
    public void runWriteAction(Runnable action) {
        action.run();
    }

    @Override
    public <T> T runWriteAction(Computable<T> computation) {
        return computation.compute();
    }

    @Override
    public <T, E extends Throwable> T runWriteAction(ThrowableComputable<T, E> computation) throws E {
        return computation.compute();
    }

    @Override
    public Future<?> executeOnPooledThread(Runnable action) {
        return pool.submit(action);
    }

    @Override
    public <T> Future<T> executeOnPooledThread(Callable<T> action) {
        return pool.submit(action);
    }

    /** The stand-in cannot restart itself: it says so and goes on. */
    @Override
    public void restart() {
        System.out.println("[host] restart requested: start the launcher again to restart");
    }

    @Override
    public boolean isInternal() {
        // This is always false here; the host returns true when run in internal mode.
        return false;
    }

    @Override
    public boolean isUnitTestMode() {
        return false;
    }
}
