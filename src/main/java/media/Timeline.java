package media;

import java.util.HashMap;

public class Timeline {
    // The offset of each period, by uid.
    public final HashMap<Object, Long> periods = new HashMap<>();

    public boolean isEmpty() {
        return periods.isEmpty();
    }

    public Period getPeriod(Object uid, Period period) {
        period.offsetUs = periods.get(uid);
        period.windowIndex = 0;
        return period;
    }
}
