/* Small replacement for Architectury's EventFactory (library): events whose invoker is a proxy calling every listener in order. */
package dev.architectury.event;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {
    /** Calls every listener; returns nothing useful (void listeners). */
    public static <T> Event<T> createLoop(Class<T> type) {
        return create(type, false);
    }

    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T> Event<T> createLoop(T... typeGetter) {
        return createLoop((Class<T>) typeGetter.getClass().getComponentType());
    }

    /** Calls listeners until one returns an EventResult that interrupts; that result (else pass) is returned. */
    public static <T> Event<T> createEventResult(Class<T> type) {
        return create(type, true);
    }

    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T> Event<T> createEventResult(T... typeGetter) {
        return createEventResult((Class<T>) typeGetter.getClass().getComponentType());
    }

    private static <T> Event<T> create(Class<T> type, boolean result) {
        return new EventImpl<>(type, result);
    }

    private static final class EventImpl<T> implements Event<T> {
        private final List<T> listeners = new CopyOnWriteArrayList<>();
        private final T invoker;

        EventImpl(Class<T> type, boolean result) {
            InvocationHandler handler = (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return switch (method.getName()) {
                        case "equals" -> proxy == args[0];
                        case "hashCode" -> System.identityHashCode(proxy);
                        default -> "Event invoker of " + type.getName();
                    };
                }
                if (method.isDefault()) {
                    return InvocationHandler.invokeDefault(proxy, method, args);
                }
                for (T listener : listeners) {
                    Object value = call(method, listener, args);
                    if (result && value instanceof EventResult r && r.interruptsFurtherEvaluation()) {
                        return r;
                    }
                }
                return result && method.getReturnType() == EventResult.class ? EventResult.pass() : defaultValue(method.getReturnType());
            };
            this.invoker = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
        }

        private static Object call(Method method, Object listener, Object[] args) throws Throwable {
            try {
                method.setAccessible(true);
                return method.invoke(listener, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        private static Object defaultValue(Class<?> type) {
            if (!type.isPrimitive() || type == void.class) {
                return null;
            }
            return type == boolean.class ? false : type == char.class ? (char) 0 : type == long.class ? 0L
                    : type == float.class ? 0F : type == double.class ? 0D : type == int.class ? 0
                    : type == short.class ? (short) 0 : (byte) 0;
        }

        public T invoker() {
            return invoker;
        }

        public void register(T listener) {
            listeners.add(listener);
        }

        public void unregister(T listener) {
            listeners.remove(listener);
        }
    }
}
