package player;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import media.Format;
import media.Period;
import media.Timeline;
import media.VideoSize;

import util.ListenerSet;
import util.StateHolder;

public final class PlayerCore extends InternalPlayer {
    public Context context;
    public StateHolder sessionIdState;
    public final ListenerSet listeners = new ListenerSet();
    public VideoSize videoSize;
    public Format videoFormat;
    public Handler enabledHandler;
    public Handler disabledHandler;
    public int pendingAcks;
    public int discontinuityReason;
    public int maskedWindowIndex;
    public boolean hasDiscontinuity;
    public long maskedPositionMs;
    public PlaybackState state;
    public final ArrayList holders = new ArrayList();
    public final Period period = new Period();
    public boolean playWhenReady;
    public int playWhenReadyReason;

    public void updatePlayState(int reason, boolean playWhenReady) {
        this.playWhenReadyReason = reason;
        this.playWhenReady = playWhenReady;
    }

    public int windowIndex() {
        Timeline timeline = state.timeline;
        return timeline.isEmpty() ? maskedWindowIndex : timeline.getPeriod(state.periodId.uid, period).windowIndex;
    }

    public void applyState(PlaybackState newState, int changeReason, boolean positionChanged, int discontinuityReason, long positionUs, int windowIndex) {
        state = newState;
        if (positionChanged) {
            // 11 is the position discontinuity event.
            listeners.sendEvent(11, new DiscontinuityEvent(discontinuityReason, positionUs, windowIndex));
        }
    }
}
