package app.event;

import java.util.concurrent.Executor;

public interface ListenerRegistry {

    void addListener(Class messageType, Executor executor, EventListener listener);

    void addStickyListener(Class messageType, EventListener listener);

    void removeListener(Class messageType, EventListener listener);
}
