package analytics;

public final class EventTime {
    public final long realtimeMs;
    public final Object periodId;

    public EventTime(long realtimeMs, Object periodId) {
        this.realtimeMs = realtimeMs;
        this.periodId = periodId;
    }
}
