// Stand-in for Fabric API: an event keeping its listeners in order; the invoker calls them
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.Function;

public final class Event<T> {
    private final Function<T[], T> invokerFactory;
    private T[] handlers;
    private T invoker;

    @SuppressWarnings("unchecked")
    Event(Class<T> type, Function<T[], T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        handlers = (T[]) Array.newInstance(type, 0);
        invoker = invokerFactory.apply(handlers);
    }

    /**
     * Registration takes no lock here, unlike Fabric's array-backed event.
     */
    public void register(T listener) {
        handlers = Arrays.copyOf(handlers, handlers.length + 1);
        handlers[handlers.length - 1] = listener;
        invoker = invokerFactory.apply(handlers);
    }

    public T invoker() {
        return invoker;
    }
}
