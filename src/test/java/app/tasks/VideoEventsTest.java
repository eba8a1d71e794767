/*
 * Robolectric tests for video callbacks: frames and sizes reaching a FrameListener, a
 * pending-frame counter, a Choreographer vsync listener, and renderer events sent through
 * VideoEventDispatcher to the player, its analytics listeners and its enabled and disabled
 * handlers. They pin the integer event ids analytics listeners receive and which period each event
 * time is taken from. They also pin when the player stores the video size and clears the video
 * format relative to sending an event.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.google.android.gms.internal.ads.cE;

import events.BoundEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import media.Format;
import media.VideoSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.DecoderCounters;
import player.FormatTag;
import player.PlayerCore;
import player.PlayerListener;
import player.VideoSizeEvent;

import source.PeriodId;

import video.FrameListener;
import video.ListenerRef;
import video.PendingFrames;
import video.SharedHolder;
import video.VideoEventDispatcher;
import video.VsyncListener;

@RunWith(RobolectricTestRunner.class)
public class VideoEventsTest {
    private final List<Object> seen = new ArrayList<>();
    private final PlayerCore player = new PlayerCore();
    /**
     * The dispatcher reaches the shared player through a PlayerListener.
     */
    private final VideoEventDispatcher dispatcher = new VideoEventDispatcher(new PlayerListener(player));
    /**
     * Separate current and reading periods show which one each event time is taken from.
     */
    private final PeriodId current = new PeriodId("current", -1);
    private final PeriodId reading = new PeriodId("reading", -1);

    /**
     * Runs main-looper work due within the next 100 ms, which covers the Choreographer frame
     * callback here.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void frameCallbacksReachTheFrameListener() {
        VideoSize size = new VideoSize();
        ListenerRef ref = new ListenerRef();
        ref.listener = new FrameListener() {
            @Override
            public void onFrameRendered() {
                seen.add("frame");
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                seen.add(videoSize);
            }
        };
        // Kind 1 with the reference reports a rendered frame, then DispatchTask kind 1 with a
        // SharedHolder around it reports the size.
        new CallbackTask(1, ref).run();
        new DispatchTask(new SharedHolder(ref), 1, size).run();
        assertEquals(List.of("frame", size), seen);

        PendingFrames frames = new PendingFrames();
        // Kind 2 is expected to take one frame off the count, from 2 to 1.
        frames.pendingCount = 2;
        new CallbackTask(2, frames).run();
        assertEquals(1, frames.pendingCount);

        VsyncListener vsync = new VsyncListener();
        vsync.choreographer = Choreographer.getInstance();
        // Kind 3 asks the Choreographer for a frame, and after idling the listener has stored a
        // positive frame time.
        new CallbackTask(3, vsync).run();
        idle();
        assertTrue(vsync.frameTimeNanos > 0);
    }

    @Test
    public void rendererEventsReachThePlayer() {
        player.analytics.queueTracker.currentPeriodId = current;
        player.analytics.queueTracker.readingPeriodId = reading;
        player.analytics.listenerSet.listeners.add((id, event) -> seen.add(id));
        player.listeners.listeners.add((id, event) -> seen.add(((VideoSizeEvent) event).videoSize));
        player.enabledHandler = new Handler(Looper.getMainLooper(), message -> seen.add("enabled " + message.obj));
        player.disabledHandler = new Handler(Looper.getMainLooper(), message -> seen.add("disabled " + message.obj));
        VideoSize size = new VideoSize();
        Format format = new Format();
        DecoderCounters counters = new DecoderCounters();

        new DispatchTask(dispatcher, 3, size).run();
        new DispatchTask(dispatcher, format, new FormatTag()).run();
        assertSame(format, player.videoFormat);
        new DispatchTask(dispatcher, 5, new cE()).run();
        new DispatchTask(dispatcher, 22, new cE()).run();
        new DispatchTask(dispatcher, 23, counters).run();
        new DispatchTask(dispatcher, 2, counters).run();
        idle();
        // seen holds the size first, then analytics ids 1017, 1020 and 1013 in order, then the
        // enabled and disabled handler messages carrying the counters once the looper runs.
        assertEquals(List.of(size, 1017, 1020, 1013, "enabled " + counters, "disabled " + counters), seen);
        assertSame(size, player.videoSize);
        // One of the later events clears the stored format. The last test shows kind 5 doing so.
        assertNull(player.videoFormat);
        // Event 1017 is timed against the reading period, and 1013 against the current one.
        assertSame(reading, player.analytics.lastTimes.get(1017).periodId);
        assertSame(current, player.analytics.lastTimes.get(1013).periodId);
    }

    @Test
    public void sizeIsStoredBeforeItsEventAndFormatClearedAfterTheSend() {
        player.analytics.queueTracker.currentPeriodId = current;
        VideoSize size = new VideoSize();
        cE counters = new cE();
        // Each listener records player state at the moment of sending: the player listener the
        // stored size, the first analytics listener the stored format, and the second the event
        // itself.
        player.listeners.listeners.add((id, event) -> seen.add(player.videoSize));
        player.analytics.listenerSet.listeners.add((id, event) -> seen.add(player.videoFormat));
        player.analytics.listenerSet.listeners.add((id, event) -> seen.add(event));
        new DispatchTask(dispatcher, 3, size).run();
        Format format = new Format();
        player.videoFormat = format;
        // Kind 5 sends a BoundEvent with the cE, index 14 and the current-period time stored under
        // id 1020. The format is still set while that event is sent and null afterwards.
        new DispatchTask(dispatcher, 5, counters).run();
        BoundEvent event = (BoundEvent) seen.get(2);
        assertEquals(List.of(size, format, event), seen);
        assertSame(counters, event.counters);
        assertEquals(14, event.index);
        assertSame(player.analytics.lastTimes.get(1020), event.eventTime);
        assertSame(current, event.eventTime.periodId);
        assertNull(player.videoFormat);
    }
}
