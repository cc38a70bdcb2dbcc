/*
 * Declares how an EventHandler is registered for a message class, either on a given Executor or as
 * a sticky listener, and how it is removed.
 */
package app.event;

import com.google.firebase.events.EventHandler;

import java.util.concurrent.Executor;

public interface ListenerRegistry {

    void addListener(Class messageType, Executor executor, EventHandler listener);

    void addStickyListener(Class messageType, EventHandler listener);

    void removeListener(Class messageType, EventHandler listener);
}
