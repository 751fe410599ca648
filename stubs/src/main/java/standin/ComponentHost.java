// Stand-in for the host's component container: services created on first use from what plugin.xml registered, a message bus, user data, saved states.
package standin;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ComponentHost extends UserDataHolderBase implements ComponentManager {
    /** States are kept as JSON of their fields; fields holding windows or host objects (editors, highlighters) are not state. */
    private static final Gson STATES = new GsonBuilder().setPrettyPrinting().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            return Component.class.isAssignableFrom(field.getDeclaredClass()) || field.getDeclaredClass().getName().startsWith("com.intellij.");
        }

        @Override
        public boolean shouldSkipClass(Class<?> type) {
            return false;
        }
    }).create();
    /** Service interface name to implementation name, filled by the loader. */
    private final Map<String, String> registered;
    private final Map<Class<?>, Object> services = new HashMap<>();
    protected final MessageBusImpl bus;
    protected volatile boolean disposed;

    protected ComponentHost(Map<String, String> registered, MessageBusImpl parentBus) {
        this.registered = registered;
        this.bus = new MessageBusImpl(parentBus);
    }

    /** A registered service, or a light one (annotated @Service); null for a class that is neither. */
    @Override
    public synchronized <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null && !disposed) {
            String implementation = registered.get(serviceClass.getName());
            if (implementation == null && !serviceClass.isAnnotationPresent(Service.class)) {
                return null;
            }
            try {
                Class<?> type = implementation == null ? serviceClass
                        : Class.forName(implementation, true, serviceClass.getClassLoader());
                service = instantiate(type, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create service " + serviceClass.getName(), e);
            }
            services.put(serviceClass, service);
            if (service instanceof PersistentStateComponent<?> component) {
                loadState(component);
            }
            if (service instanceof com.intellij.openapi.Disposable disposable) {
                Disposer.register(this, disposable);
            }
        }
        return serviceClass.cast(service);
    }

    /** Creates a class of the plug-in: through a (Project) constructor when the host is a project and it has one, else the no-argument one. */
    public static Object instantiate(Class<?> type, ComponentManager host) throws ReflectiveOperationException {
        if (host instanceof Project) {
            for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isAssignableFrom(Project.class)) {
                    constructor.setAccessible(true);
                    return constructor.newInstance(host);
                }
            }
        }
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** The folder where this host keeps the saved states of its services. */
    protected abstract File stateFolder();

    private File stateFile(PersistentStateComponent<?> component) {
        State state = component.getClass().getAnnotation(State.class);
        return state == null ? null : new File(stateFolder(), state.name() + ".json");
    }

    /** Hands the component the state saved for it, or tells it that there is none. */
    @SuppressWarnings("unchecked")
    public void loadState(PersistentStateComponent<?> component) {
        File file = stateFile(component);
        if (file != null && file.isFile()) {
            try {
                Object state = STATES.fromJson(Files.readString(file.toPath()), stateType(component.getClass()));
                if (state != null) {
                    ((PersistentStateComponent<Object>) component).loadState(state);
                    return;
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("[state] cannot read " + file + ": " + e);
            }
        }
        component.noStateLoaded();
    }

    /** The T of the PersistentStateComponent<T> that the class implements. */
    private static Type stateType(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Type implemented : c.getGenericInterfaces()) {
                if (implemented instanceof ParameterizedType p && p.getRawType() == PersistentStateComponent.class) {
                    return p.getActualTypeArguments()[0];
                }
            }
        }
        return Object.class;
    }

    /** Saves the state of each persistent service created here, as the host does when it closes; no state removes what was saved. */
    public void saveSettings() {
        List<Object> created;
        synchronized (this) {
            created = new ArrayList<>(services.values());
        }
        for (Object service : created) {
            File file = service instanceof PersistentStateComponent<?> component ? stateFile(component) : null;
            if (file == null) {
                continue;
            }
            try {
                Object state = ((PersistentStateComponent<?>) service).getState();
                if (state == null) {
                    Files.deleteIfExists(file.toPath());
                } else {
                    file.getParentFile().mkdirs();
                    Files.writeString(file.toPath(), STATES.toJson(state));
                }
            } catch (IOException | RuntimeException | StackOverflowError e) {
                System.out.println("[state] cannot save " + file + ": " + e);
            }
        }
    }

    @Override
    public MessageBus getMessageBus() {
        return bus;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /** Saves the states first, as the host does when it closes a project or quits. */
    @Override
    public void dispose() {
        saveSettings();
        disposed = true;
        bus.dispose();
    }

    static Map<String, String> newRegistry() {
        return new LinkedHashMap<>();
    }
}
