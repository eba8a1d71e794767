package events;

import analytics.EventTime;

import com.google.android.gms.internal.ads.cE;

public final class BoundEvent {
    public final EventTime eventTime;
    public final cE counters;
    public final int index;

    public BoundEvent(EventTime eventTime, cE counters, int index) {
        this.eventTime = eventTime;
        this.counters = counters;
        this.index = index;
    }
}
