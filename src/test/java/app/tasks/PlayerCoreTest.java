/*
 * Robolectric tests for PlayerCore's dispatch paths: StateHolder values published through a
 * HandlerWrapper, analytics events through AnalyticsDispatcher, PlayerMessage delivery, and
 * applying a new PlaybackState once the pending acknowledgement count runs out. Tests set public
 * fields directly and collect whatever listeners receive in the shared seen list. StateHolder
 * values are stored at once, but listener calls come only after the main looper is idled. A holder
 * whose looper thread has ended still stores values and posts nothing.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analytics.AnalyticsDispatcher;
import analytics.IndexedEvent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.internal.ads.vE;

import java.util.ArrayList;
import java.util.List;

import media.Timeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import player.DiscontinuityEvent;
import player.PlaybackException;
import player.PlaybackState;
import player.PlayerCore;
import player.PlayerMessage;
import player.PlaylistTimeline;
import player.SourceHolder;
import player.StateUpdate;

import source.PeriodId;

import util.HandlerWrapper;
import util.StateHolder;

@RunWith(RobolectricTestRunner.class)
public class PlayerCoreTest {
    /**
     * Collects every listener callback in order, and the assertions compare it to exact sequences.
     */
    private final List<Object> seen = new ArrayList<>();
    private final PlayerCore player = new PlayerCore();

    /**
     * The listener appends to seen through the given handler, so that handler's looper decides
     * when seen fills.
     */
    private StateHolder holder(Handler handler) {
        StateHolder holder = new StateHolder();
        holder.handlerWrapper = new HandlerWrapper(handler);
        holder.listener = seen::add;
        return holder;
    }

    @Test
    public void audioSessionIdAndStateUpdatesReachTheListener() {
        player.context = RuntimeEnvironment.getApplication();
        player.sessionIdState = holder(new Handler(Looper.getMainLooper()));
        // Kind 10 is expected to create a nonzero audio session id and store it in sessionIdState.
        new CallbackTask(10, player).run();
        Object sessionId = player.sessionIdState.value;
        assertNotEquals(0, sessionId);
        // Kind 8 applies the StateUpdate to the stored value at once, here turning id into id + 1.
        new DispatchTask(player.sessionIdState, 8, (StateUpdate) value -> (Integer) value + 1).run();
        assertEquals((Integer) sessionId + 1, player.sessionIdState.value);
        // Nothing reaches the listener until the main looper runs, and then it sees both values in
        // order.
        assertTrue(seen.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(sessionId, (Integer) sessionId + 1), seen);
    }

    @Test
    public void deadHandlerThreadStoresTheValueButPostsNothing() throws Exception {
        // Prepares a Looper on a thread that then finishes, leaving a looper with a dead thread.
        Looper[] looper = new Looper[1];
        Thread thread = new Thread(() -> {
            Looper.prepare();
            looper[0] = Looper.myLooper();
        });
        thread.start();
        thread.join();
        // Records every message passed to sendMessageAtTime, so an empty seen shows nothing was
        // handed to the handler.
        StateHolder holder = holder(new Handler(looper[0]) {
            @Override
            public boolean sendMessageAtTime(Message message, long uptimeMillis) {
                seen.add(message);
                return true;
            }
        });
        new DispatchTask(holder, 8, (StateUpdate) value -> "updated").run();
        assertEquals("updated", holder.value);
        assertTrue(seen.isEmpty());
    }

    @Test
    public void analyticsEventsThenRelease() {
        AnalyticsDispatcher analytics = player.analytics;
        PeriodId playing = new PeriodId("playing", -1);
        analytics.queueTracker.playingPeriodId = playing;
        analytics.listenerSet.listeners.add((id, event) -> seen.add(id + ":" + ((IndexedEvent) event).index));
        // CallbackTask with the player and 0 is expected to record an event time for the playing
        // period under id 1034, which the listener sees with index 6.
        new CallbackTask(player, 0).run();
        assertSame(playing, analytics.lastTimes.get(1034).periodId);
        // After kind 13 the listener has exactly two entries, 1034:6 and 1028:15, so the send with
        // id 1 and index 1 adds no entry of its own.
        new CallbackTask(13, analytics).run();
        analytics.send(analytics.playingTime(), 1, new IndexedEvent(1));
        assertEquals(List.of("1034:6", "1028:15"), seen);
    }

    @Test
    public void messageIsDeliveredAndMarked() {
        PlayerMessage message = new PlayerMessage();
        message.type = 4;
        message.payload = "payload";
        message.target = (type, payload) -> seen.add(type + " " + payload);
        // Type and payload reach the target unchanged, and the message ends both processed and
        // delivered.
        new CallbackTask(player, message).run();
        assertEquals(List.of("4 payload"), seen);
        assertTrue(message.processed && message.delivered);
    }

    @Test
    public void throwingTargetIsLoggedAndStillMarked() {
        PlayerMessage message = new PlayerMessage();
        message.target = (type, payload) -> {
            throw new PlaybackException("broken");
        };
        // The PlaybackException comes back wrapped in a RuntimeException after one log line under
        // the asserted tag, and the message is still marked processed.
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> new CallbackTask(player, message).run());
        assertTrue(thrown.getCause() instanceof PlaybackException);
        assertTrue(message.processed);
        assertEquals(1, ShadowLog.getLogsForTag("ExoPlayerImplInternal").size());
    }

    private static Timeline timeline(Object uid, long offsetUs) {
        Timeline timeline = new Timeline();
        timeline.periods.put(uid, offsetUs);
        return timeline;
    }

    /**
     * Copies the arguments into a new vE's b, c and e fields, with d fixed at 2.
     */
    private static vE update(int acks, boolean discontinuity, PlaybackState state) {
        vE update = new vE();
        update.b = acks;
        update.c = discontinuity;
        update.d = 2;
        update.e = state;
        return update;
    }

    @Test
    public void stateIsAppliedWhenAllAcksArrive() {
        Timeline first = timeline("a", 0L);
        Timeline second = timeline("b", 500_000L);
        // The current state spans timeline a at offset 0 and b at offset 500,000, with two source
        // holders and three acknowledgements pending.
        player.state = new PlaybackState(new PlaylistTimeline(first, second), new PeriodId("a", -1), 0L, 0L);
        player.holders.add(new SourceHolder());
        player.holders.add(new SourceHolder());
        player.listeners.listeners.add((id, event) -> seen.add(event));
        player.pendingAcks = 3;
        PlaybackState state = new PlaybackState(new PlaylistTimeline(timeline("a", 0L), second), new PeriodId("b", -1), 2_000_000L, 0L);
        // An update carrying 1 of the 3 is held back, so the state is not replaced.
        new DispatchTask(player, 15, update(1, true, state)).run();
        assertFalse(player.state == state);
        // The next 2 bring the count to 3. The state is applied, the second holder takes the new
        // second timeline, and one discontinuity is reported.
        new DispatchTask(player, 15, update(2, false, state)).run();
        assertSame(state, player.state);
        assertSame(second, ((SourceHolder) player.holders.get(1)).timeline);
        DiscontinuityEvent event = (DiscontinuityEvent) seen.get(0);
        // 2,500,000 is the 2,000,000 passed to the new state plus the 500,000 offset of period b.
        assertEquals(2_500_000L, event.positionUs);
        assertEquals(0, event.windowIndex);
        assertEquals(2, event.reason);
        // The discontinuity flag is cleared once it has been reported.
        assertFalse(player.hasDiscontinuity);
    }

    @Test
    public void unchangedPositionAndEmptyTimelineBranches() {
        PeriodId periodId = new PeriodId("a", -1);
        player.state = new PlaybackState(new PlaylistTimeline(timeline("a", 0L)), periodId, 0L, 1_000L);
        player.holders.add(new SourceHolder());
        player.listeners.listeners.add((id, event) -> seen.add(event));
        player.maskedWindowIndex = 3;
        player.maskedPositionMs = 7L;
        PlaybackState same = new PlaybackState(new PlaylistTimeline(timeline("a", 0L)), periodId, 1_000L, 0L);
        // No discontinuity is reported for this state, even with the flag set, although its two
        // numbers are swapped from the current state's.
        new DispatchTask(player, 15, update(0, true, same)).run();
        assertTrue(seen.isEmpty());

        // A state with an empty Timeline resets the masked window index to -1 and the masked
        // position to 0.
        new DispatchTask(player, 15, update(0, false, new PlaybackState(new Timeline(), periodId, 0L, 0L))).run();
        assertEquals(-1, player.maskedWindowIndex);
        assertEquals(0L, player.maskedPositionMs);

        PlaybackState mismatched = new PlaybackState(new PlaylistTimeline(timeline("a", 0L), timeline("b", 0L)), periodId, 0L, 0L);
        // A playlist of two timelines against the single source holder is expected to fail with
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new DispatchTask(player, 15, update(0, false, mismatched)).run());
    }
}
