/*
 * Robolectric tests that run audio-output work through CallbackTask and DispatchTask, chosen by an
 * integer kind, and check the effects on the objects they share. The tests set public fields by
 * hand: a NoisyReceiver tied to the test's PlayerCore, a StallTracker tied to an AudioOutput, wake
 * and Wi-Fi locks wrapped in SharedHolder or qt, and a RoutingMonitor that reaches an AudioOutput
 * through an ObjectRef. Work handed to the main looper only happens once the shadow looper is
 * idled, so those tests idle it before they assert. Lock release is awaited by polling instead.
 */
package app.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRouting;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import audio.NoisyReceiver;

import com.google.android.gms.internal.ads.qt;

import events.ReceiverRegistration;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import player.PlayerCore;
import player.PlayerListener;

import refs.ObjectRef;

import routing.RoutingMonitor;

import sink.AudioOutput;
import sink.CapabilitiesReceiver;
import sink.OutputState;
import sink.RoutedTrack;
import sink.StallTracker;

import video.SharedHolder;

@RunWith(RobolectricTestRunner.class)
public class AudioOutputTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * JUnit builds a new test instance for each method, so each test gets a fresh player, and
     * playsAfterNoisy reads and writes its playWhenReady.
     */
    private final PlayerCore player = new PlayerCore();

    /**
     * Sets playWhenReady to true, broadcasts ACTION_AUDIO_BECOMING_NOISY and idles the main looper
     * so the receiver and anything it posts both run. It returns the flag afterwards, so true
     * means the broadcast did not pause the player.
     */
    private boolean playsAfterNoisy(NoisyReceiver receiver) {
        player.playWhenReady = true;
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        return player.playWhenReady;
    }

    @Test
    public void becomingNoisyPausesUntilUnregistered() {
        NoisyReceiver receiver = new NoisyReceiver();
        receiver.manager = new ReceiverRegistration();
        receiver.manager.context = app;
        receiver.manager.receiver = receiver;
        receiver.listener = new PlayerListener(player);
        receiver.handler = main;
        // The real registration with the application lets the broadcast reach onReceive, while
        // manager.registered is still false.
        app.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // While manager.registered is false, the broadcast leaves playback on.
        assertTrue(playsAfterNoisy(receiver));
        // Setting the registration's flag is what lets the next broadcast pause the player.
        receiver.manager.registered = true;
        assertFalse(playsAfterNoisy(receiver));
        // The pause is expected to record reason code 3.
        assertEquals(3, player.playWhenReadyReason);
        // CallbackTask kind 5 on the registration is expected to undo it, so the next broadcast no
        // longer pauses the player.
        new CallbackTask(5, receiver.manager).run();
        assertTrue(playsAfterNoisy(receiver));
    }

    @Test
    public void longStallFlagsTheOutputForReset() {
        StallTracker tracker = new StallTracker();
        tracker.host = new AudioOutput();
        OutputState state = new OutputState();
        tracker.host.output = state;
        // 299,999 ms is one below the 300,000 ms threshold this test pins: kind 16 leaves
        // needsReset false.
        tracker.stallDurationMs = 299_999L;
        new CallbackTask(16, tracker).run();
        assertFalse(state.needsReset);
        // At exactly 300,000 ms, kind 16 sets needsReset and also resets the stall duration to
        // zero.
        tracker.stallDurationMs = 300_000L;
        new CallbackTask(16, tracker).run();
        assertTrue(state.needsReset);
        assertEquals(0L, tracker.stallDurationMs);
    }

    /**
     * Polls every 10 ms, up to 500 times (about 5 seconds), then asserts once more so that a
     * timeout fails the test. It serves effects that may land after run() returns.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Builds a qt whose q field holds a SharedHolder around the lock, which is the form kinds 11
     * and 13 take here.
     */
    private static qt lockManager(Object lock) {
        qt manager = new qt();
        manager.q = new SharedHolder(lock);
        return manager;
    }

    @Test
    public void locksAreReleasedOnTheirOwnThreads() throws InterruptedException {
        PowerManager.WakeLock wakeLock = app.getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "test");
        WifiManager.WifiLock wifiLock = app.getSystemService(WifiManager.class).createWifiLock("test");
        wakeLock.acquire();
        wifiLock.acquire();
        // With the flag true, kind 11 on the wake lock and kind 13 on the Wi-Fi lock are each
        // expected to release their lock. The test waits for this instead of asserting at once.
        new DispatchTask(lockManager(wakeLock), 11, new AtomicBoolean(true)).run();
        new DispatchTask(lockManager(wifiLock), 13, new AtomicBoolean(true)).run();
        await(() -> !wakeLock.isHeld() && !wifiLock.isHeld());
    }

    @Test
    public void clearedFlagKeepsTheLocks() {
        PowerManager.WakeLock wakeLock = app.getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "test");
        wakeLock.acquire();
        // With the flag false, every task below must leave both locks held. Kind 11 takes a qt,
        // while kinds 12 and 14 take a bare SharedHolder.
        AtomicBoolean cleared = new AtomicBoolean(false);
        new DispatchTask(lockManager(wakeLock), 11, cleared).run();
        new DispatchTask(new SharedHolder(wakeLock), 12, cleared).run();
        WifiManager.WifiLock wifiLock = app.getSystemService(WifiManager.class).createWifiLock("test");
        wifiLock.acquire();
        new DispatchTask(new SharedHolder(wifiLock), 14, cleared).run();
        assertTrue(wakeLock.isHeld() && wifiLock.isHeld());
    }

    /**
     * A dynamic proxy whose every method call returns the given device, so getRoutedDevice yields
     * it and null means no routed device.
     */
    private static AudioRouting routedTo(AudioDeviceInfo device) {
        return (AudioRouting) Proxy.newProxyInstance(AudioRouting.class.getClassLoader(), new Class<?>[] {AudioRouting.class},
                (proxy, method, args) -> device);
    }

    @Test
    public void routedDeviceUpdatesTheCapabilities() {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_HDMI).build();
        // The builder leaves the port's format and channel arrays unset; a device's port has them.
        Object port = ReflectionHelpers.getField(device, "mPort");
        ReflectionHelpers.setField(port, "mFormats", new int[] {AudioFormat.ENCODING_AC3});
        // Stereo and 5.1 masks: the capabilities are expected to take the larger one, and 5.1 has
        // 6 channel bits.
        ReflectionHelpers.setField(port, "mChannelMasks", new int[] {AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.CHANNEL_OUT_5POINT1});
        ReflectionHelpers.setField(port, "mChannelIndexMasks", new int[0]);
        // The monitor reaches the AudioOutput through the ObjectRef, and the output reaches this
        // receiver, whose fields the test checks.
        CapabilitiesReceiver receiver = new CapabilitiesReceiver();
        receiver.context = app;
        AudioOutput output = new AudioOutput();
        output.capabilitiesReceiver = receiver;
        RoutingMonitor monitor = new RoutingMonitor();
        monitor.handler = main;
        monitor.track = new RoutedTrack();
        monitor.owner = new ObjectRef();
        ((ObjectRef) monitor.owner).value = output;

        // Kind 24 with a route that reports no device leaves routedDevice null.
        new DispatchTask(monitor, 24, routedTo(null)).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(receiver.routedDevice);
        // With the HDMI device routed, idling leaves the receiver holding the device and
        // capabilities with AC3 as the only encoding and 6 channels.
        new DispatchTask(monitor, 24, routedTo(device)).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(device, receiver.routedDevice);
        assertArrayEquals(new int[] {AudioFormat.ENCODING_AC3}, receiver.capabilities.encodings);
        assertEquals(6, receiver.capabilities.maxChannelCount);
        // Capabilities are cleared so the test can show that kind 25, run with the same device and
        // no idling, does not rebuild them.
        receiver.capabilities = null;
        new DispatchTask(monitor, 25, device).run();
        assertNull(receiver.capabilities);
    }
}
