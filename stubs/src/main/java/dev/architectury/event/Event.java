/* Small replacement for Architectury's Event (library): a list of listeners and an invoker that calls them. */
package dev.architectury.event;

public interface Event<T> {
    T invoker();

    void register(T listener);

    void unregister(T listener);
}
