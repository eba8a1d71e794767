package util;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerSet {
    public interface Listener {
        void onEvent(int eventId, Object event);
    }

    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public void sendEvent(int eventId, Object event) {
        for (Listener listener : listeners) {
            listener.onEvent(eventId, event);
        }
    }

    public void release() {
        listeners.clear();
    }
}
