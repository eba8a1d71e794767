package player;

import media.Period;
import media.Timeline;

public final class PlaylistTimeline extends Timeline {
    public final Timeline[] timelines;

    public PlaylistTimeline(Timeline... timelines) {
        this.timelines = timelines;
    }

    @Override
    public boolean isEmpty() {
        for (Timeline timeline : timelines) {
            if (!timeline.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Period getPeriod(Object uid, Period period) {
        for (int index = 0; index < timelines.length; index++) {
            if (timelines[index].periods.containsKey(uid)) {
                timelines[index].getPeriod(uid, period).windowIndex = index;
                break;
            }
        }
        return period;
    }
}
