package bandwidth;

import android.content.Context;

import java.util.HashMap;

public final class BandwidthMeter {
    public Context context;
    public int networkType;
    public boolean resetOnChange;
    public String countryCode;
    public long bitrateEstimate;
    public int streamCount;
    public long sampleStartMs;
    public long sampleBytes;
    public long totalBytes;
    public long totalElapsedMs;
    public final SampleWindow window = new SampleWindow();
    public final HashMap<Integer, Long> initialEstimates = new HashMap<>();
    public long defaultEstimate;
    // The last sample reported.
    public int reportedElapsedMs;
    public long reportedBytes;
    public long reportedBitrate;

    public long initialEstimate(int networkType) {
        Long estimate = initialEstimates.get(networkType);
        return estimate != null ? estimate : defaultEstimate;
    }

    public void report(int elapsedMs, long bytes, long bitrate) {
        reportedElapsedMs = elapsedMs;
        reportedBytes = bytes;
        reportedBitrate = bitrate;
    }
}
