package player;

import media.Timeline;

import source.PeriodId;

public final class PlaybackState {
    public Timeline timeline;
    public PeriodId periodId;
    public long startPositionUs;
    public long positionUs;

    public PlaybackState(Timeline timeline, PeriodId periodId, long startPositionUs, long positionUs) {
        this.timeline = timeline;
        this.periodId = periodId;
        this.startPositionUs = startPositionUs;
        this.positionUs = positionUs;
    }
}
