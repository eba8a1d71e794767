package player;

public final class DiscontinuityEvent {
    public final int reason;
    public final long positionUs;
    public final int windowIndex;

    public DiscontinuityEvent(int reason, long positionUs, int windowIndex) {
        this.reason = reason;
        this.positionUs = positionUs;
        this.windowIndex = windowIndex;
    }
}
