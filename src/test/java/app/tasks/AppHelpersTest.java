package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import activity.ActivityCallbacks;
import activity.BackDispatcher;
import activity.PendingAction;

import analytics.MetricsReporter;

import android.graphics.Typeface;
import android.media.metrics.IMediaMetricsManager;
import android.media.metrics.MediaMetricsManager;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.os.HandlerThread;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import fonts.FontCallback;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jobs.DeferredJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import queue.TaskQueue;

import work.WorkItem;

@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {
    private final List<Object> seen = new ArrayList<>();

    @Test
    public void fontCallbackGetsTheTypeface() {
        FontCallback callback = new FontCallback() {
            @Override
            public void onFontRetrieved(Typeface typeface) {
                seen.add(typeface);
            }
        };
        new DispatchTask(callback, 0, Typeface.DEFAULT).run();
        new CallbackTask(0, callback).run();
        assertEquals(List.of(Typeface.DEFAULT), seen);
        assertThrows(NullPointerException.class, () -> new CallbackTask(0, null).run());
    }

    private static ProcessLifecycleOwner lifecycle(int started, int resumed) {
        ProcessLifecycleOwner owner = new ProcessLifecycleOwner();
        owner.registry = new LifecycleRegistry(owner);
        owner.registry.setCurrentState(Lifecycle.State.RESUMED);
        owner.startedCounter = started;
        owner.resumedCounter = resumed;
        new CallbackTask(4, owner).run();
        return owner;
    }

    @Test
    public void processLifecyclePausesThenStops() {
        ProcessLifecycleOwner stopped = lifecycle(0, 0);
        assertEquals(Lifecycle.State.CREATED, stopped.registry.getCurrentState());
        assertTrue(stopped.pauseSent && stopped.stopSent);
        ProcessLifecycleOwner paused = lifecycle(1, 0);
        assertEquals(Lifecycle.State.STARTED, paused.registry.getCurrentState());
        assertFalse(paused.stopSent);
        ProcessLifecycleOwner resumed = lifecycle(0, 1);
        assertEquals(Lifecycle.State.RESUMED, resumed.registry.getCurrentState());
        assertFalse(resumed.pauseSent || resumed.stopSent);
    }

    @Test
    public void activityHelpersRunOnceAndHandOnTheBackDispatcher() {
        PendingAction action = new PendingAction();
        action.pending = () -> seen.add("pending");
        new CallbackTask(7, action).run();
        new CallbackTask(7, action).run();
        assertNull(action.pending);
        ActivityCallbacks callbacks = new ActivityCallbacks();
        callbacks.callbacks.add(() -> seen.add("first"));
        callbacks.callbacks.add(() -> seen.add("second"));
        new CallbackTask(8, callbacks).run();
        new CallbackTask(8, callbacks).run();
        assertEquals(List.of("pending", "first", "second"), seen);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BackDispatcher dispatcher = new BackDispatcher();
        new DispatchTask(activity, 7, dispatcher).run();
        assertNotNull(dispatcher.invoker);
        assertSame(activity.getOnBackInvokedDispatcher(), dispatcher.invoker);
    }

    @Test
    public void throwingPendingActionStaysSet() {
        PendingAction action = new PendingAction();
        action.pending = () -> {
            throw new IllegalStateException();
        };
        assertThrows(IllegalStateException.class, () -> new CallbackTask(7, action).run());
        assertNotNull(action.pending);
    }

    @Test
    public void workRunsQueueJobAndQuitsThread() throws Exception {
        TaskQueue queue = new TaskQueue();
        queue.pending.add(new WorkItem(() -> seen.add("one")));
        queue.pending.add(new WorkItem(() -> seen.add("two")));
        new CallbackTask(20, queue).run();
        assertTrue(queue.pending.isEmpty());

        new CallbackTask(21, new DeferredJob() {
            @Override
            public void execute() {
                seen.add("job");
            }
        }).run();
        assertEquals(List.of("one", "two", "job"), seen);

        HandlerThread thread = new HandlerThread("work");
        thread.start();
        thread.getLooper();
        new CallbackTask(19, thread).run();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void blockerStopsTheQueue() {
        TaskQueue queue = new TaskQueue();
        WorkItem last = new WorkItem(() -> seen.add("blocked"));
        queue.pending.add(new WorkItem(() -> queue.blocker = "blocker"));
        queue.pending.add(last);
        new CallbackTask(20, queue).run();
        assertEquals(List.of(last), queue.pending);
        assertTrue(seen.isEmpty());
    }

    @Test
    public void metricsReachThePlaybackSession() {
        IMediaMetricsManager service = (IMediaMetricsManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IMediaMetricsManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getPlaybackSessionId")) {
                        return "session";
                    }
                    seen.add(args[1]);
                    return null;
                });
        MetricsReporter reporter = new MetricsReporter();
        reporter.session = new MediaMetricsManager(service, 0).createPlaybackSession();
        List<Object> events = List.of(new TrackChangeEvent.Builder(TrackChangeEvent.TRACK_TYPE_AUDIO).build(),
                new NetworkEvent.Builder().build(), new PlaybackErrorEvent.Builder().setException(new Exception()).build(),
                new PlaybackMetrics.Builder().build(), new PlaybackStateEvent.Builder().build());
        for (int i = 0; i < events.size(); i++) {
            new DispatchTask(reporter, 16 + i, events.get(i)).run();
        }
        assertEquals(events, seen);
    }
}
