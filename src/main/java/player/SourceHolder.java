package player;

import media.Timeline;

public final class SourceHolder {
    public Timeline timeline;
}
