package analytics;

import android.os.SystemClock;

import java.util.HashMap;

import source.PeriodId;

import util.ListenerSet;

public final class AnalyticsDispatcher {
    public final QueueTracker queueTracker = new QueueTracker();
    public ListenerSet listenerSet = new ListenerSet();
    // The last EventTime sent under each event id.
    public final HashMap<Integer, EventTime> lastTimes = new HashMap<>();

    public EventTime timeFor(PeriodId periodId) {
        return new EventTime(SystemClock.elapsedRealtime(), periodId);
    }

    public EventTime playingTime() {
        return timeFor((PeriodId) queueTracker.playingPeriodId);
    }

    public EventTime readingTime() {
        return timeFor((PeriodId) queueTracker.readingPeriodId);
    }

    public void send(EventTime eventTime, int eventId, Object event) {
        lastTimes.put(eventId, eventTime);
        listenerSet.sendEvent(eventId, event);
    }
}
