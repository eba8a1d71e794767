package analytics;

import android.media.metrics.PlaybackSession;

public final class MetricsReporter {
    public PlaybackSession session;
}
