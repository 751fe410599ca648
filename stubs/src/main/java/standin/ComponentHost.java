// Stand-in for the host's component container: services created on first use from what plugin.xml registered, a message bus, user data.
package standin;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ComponentHost extends UserDataHolderBase implements ComponentManager {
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
                component.noStateLoaded();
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

    @Override
    public MessageBus getMessageBus() {
        return bus;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        bus.dispose();
    }

    static Map<String, String> newRegistry() {
        return new LinkedHashMap<>();
    }
}
