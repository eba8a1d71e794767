package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import analytics.ListenerEvent;

import com.google.android.gms.internal.ads.Ck;
import com.google.android.gms.internal.ads.NF;
import com.google.android.gms.internal.ads.RF;

import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.plugins.webviewflutter.JavaScriptChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import pipeline.PipelineStage;
import pipeline.PipelineTask;

import video.SharedHolder;

public class AdsFlutterTest {
    @Test
    public void pipelineRunsUnderTheCounterThenCountsDown() {
        List<String> steps = new ArrayList<>();
        RF counter = new RF();
        NF owner = new NF();
        owner.q = counter;
        owner.r = (PipelineTask) () -> steps.add("prepare");
        PipelineStage stage = new PipelineStage() {
            @Override
            public Object compute(SharedHolder input, Object config, int attempt) {
                steps.add("compute locked=" + Thread.holdsLock(counter.b) + " pending=" + counter.m);
                return input.held + "+" + config;
            }
        };
        stage.config = "config";
        new DispatchTask(owner, 28, new DispatchTask(stage, 99, new SharedHolder("input"))).run();
        assertEquals(List.of("prepare", "compute locked=true pending=1"), steps);
        assertEquals("input+config", stage.result.get());

        new CallbackTask(18, counter).run();
        assertTrue(counter.n);
        assertNull(counter.o);

        Ck listener = new Ck();
        new CallbackTask(15, listener).run();
        assertEquals(-1, listener.events.get(0)[0]);
        assertEquals(12, ((ListenerEvent) listener.events.get(0)[1]).index);
    }

    @Test
    public void counterBelowZeroFailsAndFinishedCounterIgnoresCountDown() {
        RF counter = new RF();
        new CallbackTask(18, counter).run();
        assertTrue(counter.o instanceof IllegalStateException);
        assertFalse(counter.n);

        RF finished = new RF();
        finished.n = true;
        finished.m = 2;
        new CallbackTask(18, finished).run();
        assertEquals(2, finished.m);
    }

    @Test
    public void flutterFramesAndJavaScriptMessages() {
        PlatformViewsController controller = new PlatformViewsController();
        new CallbackTask(14, controller).run();
        assertEquals(1, controller.frames);
        JavaScriptChannel channel = new JavaScriptChannel();
        new DispatchTask(channel, 21, "hello").run();
        assertEquals(List.of("hello"), channel.messages);
    }
}
