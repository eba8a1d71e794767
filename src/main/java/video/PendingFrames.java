package video;

public final class PendingFrames {
    public int pendingCount;
}
