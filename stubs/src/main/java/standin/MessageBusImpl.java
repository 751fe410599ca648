// Stand-in for the host's message bus: subscribers by listener type; a publisher is a proxy that calls every subscriber in turn.
package standin;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps each connection's subscriptions as listener-class and handler pairs; a publisher is a
 * reflection proxy that calls every handler subscribed for that listener class on this bus and
 * then on each child bus, in the caller's thread. Unlike the platform bus, the topic's broadcast
 * direction is ignored: messages always go down to child buses and never up to the parent.
 */
public class MessageBusImpl implements MessageBus {
    private final MessageBusImpl parent;
    private final List<MessageBusImpl> children = new CopyOnWriteArrayList<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private volatile boolean disposed;

    public MessageBusImpl(MessageBusImpl parent) {
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    @Override
    public MessageBusConnection connect() {
        Connection connection = new Connection();
        connections.add(connection);
        return connection;
    }

    @Override
    public MessageBusConnection connect(Disposable parentDisposable) {
        MessageBusConnection connection = connect();
        Disposer.register(parentDisposable, connection);
        return connection;
    }

    /** Subscribes a listener by its listener type, as the loader does for listeners declared in plugin.xml. */
    public void subscribe(Class<?> listenerClass, Object handler) {
        connect().subscribe(new Topic(listenerClass), handler);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <L> L syncPublisher(Topic<L> topic) {
        Class<L> type = topic.getListenerClass();
        return (L) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "publisher of " + topic;
            }
            deliver(type, method, args);
            return defaultValue(method.getReturnType());
        });
    }

    /**
     * Calls every subscriber of this bus, then those of the child buses (the application bus reaches each project). A subscriber
     * that throws is reported and the others still hear the message.
     */
    private void deliver(Class<?> type, Method method, Object[] args) {
        if (disposed) {
            return;
        }
        for (Object handler : handlers(type)) {
            try {
                method.setAccessible(true);
                method.invoke(handler, args);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("[bus] " + handler.getClass().getName() + "." + method.getName() + " failed: " + cause);
                cause.printStackTrace(System.out);
            }
        }
        for (MessageBusImpl child : children) {
            child.deliver(type, method, args);
        }
    }

    private List<Object> handlers(Class<?> type) {
        List<Object> result = new ArrayList<>();
        for (Connection connection : connections) {
            for (Object[] subscription : connection.subscriptions) {
                if (subscription[0] == type) {
                    result.add(subscription[1]);
                }
            }
        }
        return result;
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type.isPrimitive() && type != void.class) {
            return type == char.class ? (Object) '\0' : (Object) 0;
        }
        return null;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
        connections.clear();
        if (parent != null) {
            parent.children.remove(this);
        }
    }

    private class Connection implements MessageBusConnection {
        private final List<Object[]> subscriptions = new CopyOnWriteArrayList<>();

        @Override
        public <L> void subscribe(Topic<L> topic, L handler) {
            subscriptions.add(new Object[]{topic.getListenerClass(), handler});
        }

        @Override
        public void disconnect() {
            connections.remove(this);
        }

        @Override
        public void dispose() {
            disconnect();
        }
    }
}
