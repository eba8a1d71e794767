package bandwidth;

public final class MeterReference {
    public BandwidthMeter meter;
}
