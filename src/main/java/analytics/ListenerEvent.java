package analytics;

public final class ListenerEvent {
    public final int index;

    public ListenerEvent(int index) {
        this.index = index;
    }
}
