package sink;

public final class StallTracker {
    public long stallDurationMs;
    public AudioOutput host;
}
