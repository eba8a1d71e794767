package analytics;

public final class QueueTracker {
    public Object currentPeriodId;
    public Object playingPeriodId;
    public Object readingPeriodId;
}
