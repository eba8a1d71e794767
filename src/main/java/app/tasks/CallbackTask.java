/*
 * Bundles many small, unrelated callbacks into one Runnable. A constructor stores an integer kind
 * and a single target, and run() switches on the kind, casts the target to the type that branch
 * expects and performs one action on it. Kinds 11 and 12 are fixed by their dedicated
 * constructors, and the rest come from the two-argument constructor. Any kind without its own
 * case, whether negative or above 21, takes the default connectivity branch. A target of the wrong
 * type fails with a ClassCastException only when run() executes, not when the task is built.
 */
package app.tasks;

import activity.ActivityCallbacks;
import activity.PendingAction;

import analytics.AnalyticsDispatcher;
import analytics.IndexedEvent;
import analytics.ListenerEvent;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import audio.AudioManagers;
import audio.NoisyReceiver;

import bandwidth.BandwidthMeter;
import bandwidth.MeterReference;
import bandwidth.SampleWindow;

import base.Bridge;

import com.google.android.gms.internal.ads.Ck;
import com.google.android.gms.internal.ads.RF;

import connectivity.ConnectivityStreamHandler;

import events.ReceiverRegistration;

import fonts.FontCallback;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.platform.PlatformViewsController;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import jobs.DeferredJob;

import player.InternalPlayer;
import player.PlaybackException;
import player.PlayerCore;
import player.PlayerMessage;

import queue.TaskQueue;

import sink.OutputState;
import sink.StallTracker;

import text.CountryCodes;

import util.HandlerWrapper;
import util.Logger;
import util.NetworkTypeNotifier;
import util.StateHolder;
import util.StateNotifier;

import video.ListenerRef;
import video.PendingFrames;
import video.VsyncListener;

import work.WorkItem;

public final class CallbackTask implements Runnable {
    // Selects which action run() performs.
    public final int kind;
    /**
     * The object the chosen branch acts on; its required type depends on kind, for example a
     * NoisyReceiver for kind 6 or a TaskQueue for kind 20.
     */
    public final Object target;

    /**
     * Nothing here ties kind to the target's type, so a mismatch only shows up later as a
     * ClassCastException inside run().
     */
    public CallbackTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // The second argument only selects this overload.
    public CallbackTask(InternalPlayer player, int ignored) {
        this.kind = 11;
        this.target = player;
    }

    /**
     * Only the message is kept as the target; the player argument is not stored, so kind 12
     * touches just the message and the handler it names.
     */
    public CallbackTask(InternalPlayer player, PlayerMessage message) {
        this.kind = 12;
        this.target = message;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Checks only that the callback is non-null, throwing NullPointerException
                // otherwise; no method is called on it.
                Objects.requireNonNull((FontCallback) this.target);
                return;
            case 1:
                ((ListenerRef) this.target).listener.onFrameRendered();
                return;
            case 2:
                ((PendingFrames) this.target).pendingCount--;
                return;
            case 3: {
                VsyncListener listener = (VsyncListener) this.target;
                // Registers the listener itself for a vsync callback on the choreographer it
                // holds.
                listener.choreographer.postVsyncCallback(listener);
                return;
            }
            case 4: {
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) this.target;
                LifecycleRegistry registry = owner.registry;
                // ON_PAUSE is sent only when no activity is resumed. ON_STOP needs none started
                // and the pause sent, whether by this call or an earlier one, so the pause always
                // comes before the stop.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                }
                return;
            }
            case 5: {
                ReceiverRegistration registration = (ReceiverRegistration) this.target;
                ((Context) registration.context).unregisterReceiver((NoisyReceiver) registration.receiver);
                return;
            }
            case 6: {
                NoisyReceiver receiver = (NoisyReceiver) this.target;
                // Acts only while the receiver's manager is still marked registered, so a delivery
                // arriving after that flag is cleared changes nothing; otherwise it asks the
                // player to update its play state with 3 and false.
                if (receiver.manager.registered) {
                    receiver.listener.player.updatePlayState(3, false);
                }
                return;
            }
            case 7: {
                PendingAction action = (PendingAction) this.target;
                // Runs the stored action at most once, since the field is cleared after it runs,
                // and a null action makes this a no-op; if the action throws, the field is not
                // cleared.
                Runnable pending = action.pending;
                if (pending != null) {
                    pending.run();
                    action.pending = null;
                }
                return;
            }
            case 8:
                ActivityCallbacks.dispatch((ActivityCallbacks) this.target);
                return;
            case 9: {
                NetworkTypeNotifier notifier = (NetworkTypeNotifier) this.target;
                // The meter is reached through a reference that may have been cleared, and a null
                // result skips all of the work below.
                MeterReference reference = notifier.listenerRef.get();
                if (reference != null) {
                    int networkType = notifier.observer.getNetworkType();
                    BandwidthMeter meter = reference.meter;
                    synchronized (meter) {
                        int previousType = meter.networkType;
                        // Proceeds only if the previous type is 0 or the meter resets on change,
                        // and also only if the type really changed or the country code is still
                        // unknown. Example: previous 2, resetOnChange true, new type 2 and
                        // countryCode already set fails the second test, so nothing changes.
                        if ((previousType == 0 || meter.resetOnChange) && (previousType != networkType || meter.countryCode == null)) {
                            meter.networkType = networkType;
                            // Types 0, 1 and 8 store the new type but skip the country lookup, the
                            // new estimate and the sample reset. In the mapping in DispatchTask
                            // kind 10, these are the codes for an unreadable state, no connected
                            // network and an unlisted connection type.
                            if (networkType != 1 && networkType != 0 && networkType != 8) {
                                if (meter.countryCode == null) {
                                    Context context = meter.context;
                                    String countryCode;
                                    TelephonyManager telephonyManager;
                                    String networkCountryIso;
                                    // Prefers the network country reported by telephony, and falls
                                    // back to the default locale's country when there is no
                                    // context, no telephony service or an empty ISO value. The
                                    // lookup runs only while countryCode is null, so once a code
                                    // is set it is reused.
                                    if (context != null
                                            && (telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                                            != null
                                            && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                                        countryCode = CountryCodes.normalize(networkCountryIso);
                                    } else {
                                        countryCode = CountryCodes.normalize(Locale.getDefault().getCountry());
                                    }
                                    meter.countryCode = countryCode;
                                }
                                // The estimate is replaced with the initial one for the new type
                                // before reporting, so the report below carries that fresh value.
                                meter.bitrateEstimate = meter.initialEstimate(networkType);
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                // Reports the open sample's elapsed time only while streamCount is
                                // above 0, and 0 ms otherwise, together with the bytes gathered so
                                // far. Example: a sample started at 10000 ms with now at 10250 ms
                                // reports 250. The int cast wraps for spans longer than about 24.8
                                // days.
                                meter.report(meter.streamCount > 0 ? (int) (elapsedRealtime - meter.sampleStartMs) : 0, meter.sampleBytes, meter.bitrateEstimate);
                                // Starts a new sample at the current time and zeroes the byte and
                                // time totals, so figures gathered on the old network do not feed
                                // estimates for the new one.
                                meter.sampleStartMs = elapsedRealtime;
                                meter.sampleBytes = 0L;
                                meter.totalBytes = 0L;
                                meter.totalElapsedMs = 0L;
                                SampleWindow window = meter.window;
                                // Empties the sample window and resets its bookkeeping: last index
                                // to -1, and total weight and recycled count to 0.
                                window.samples.clear();
                                window.lastIndex = -1;
                                window.totalWeight = 0;
                                window.recycledCount = 0;
                            }
                        }
                    }
                }
                return;
            }
            case 10: {
                PlayerCore player = (PlayerCore) this.target;
                StateHolder holder = player.sessionIdState;
                Context context = player.context;
                // A new id is generated on every run of this kind, using the AudioManager obtained
                // through AudioManagers for this context.
                int generateAudioSessionId = AudioManagers.get(context).generateAudioSessionId();
                // generateAudioSessionId returns AudioManager.ERROR on failure, and that is stored
                // as 0.
                Integer sessionId = (Integer) (holder.value = generateAudioSessionId == AudioManager.ERROR ? 0 : generateAudioSessionId);
                StateNotifier stateNotifier = new StateNotifier(holder, sessionId, 0);
                HandlerWrapper handlerWrapper = (HandlerWrapper) holder.handlerWrapper;
                // The new id is always stored, but the notifier is posted only if the holder's
                // handler thread is still alive; otherwise the value changes without any
                // notification.
                if (handlerWrapper.handler.getLooper().getThread().isAlive()) {
                    handlerWrapper.post(stateNotifier);
                }
                return;
            }
            case 11: {
                AnalyticsDispatcher analytics = ((InternalPlayer) this.target).analytics;
                analytics.send(analytics.playingTime(), 1034, new IndexedEvent(6));
                return;
            }
            case 12: {
                PlayerMessage message = (PlayerMessage) this.target;
                try {
                    // An empty synchronized block: taking and releasing the message's monitor
                    // waits for any thread that holds it and makes that thread's earlier writes
                    // visible before the message is read.
                    synchronized (message) {}
                    try {
                        // Because markProcessed(true) sits in finally, the message is marked
                        // processed even when the handler throws.
                        message.target.handleMessage(message.type, message.payload);
                    } finally {
                        message.markProcessed(true);
                    }
                    return;
                } catch (PlaybackException e) {
                    Logger.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
            }
            case 13: {
                AnalyticsDispatcher analytics = (AnalyticsDispatcher) this.target;
                analytics.send(analytics.playingTime(), 1028, new IndexedEvent(15));
                analytics.listenerSet.release();
                return;
            }
            case 14:
                PlatformViewsController.b((PlatformViewsController) this.target);
                return;
            case 15:
                ((Ck) this.target).e(-1, new ListenerEvent(12));
                return;
            case 16: {
                StallTracker tracker = (StallTracker) this.target;
                // Only a stall of at least 300000 ms (five minutes) flags the output for reset and
                // restarts the stall counter at 0; a stall of 299999 ms does nothing.
                if (tracker.stallDurationMs >= 300000L) {
                    ((OutputState) tracker.host.output).needsReset = true;
                    tracker.stallDurationMs = 0L;
                }
                return;
            }
            case 17:
                ((Bridge) this.target).refresh();
                return;
            case 18: {
                RF counter = (RF) this.target;
                synchronized (counter.b) {
                    // Nothing happens once n is set. Decrementing m to exactly 0 calls a(); going
                    // below 0 stores an IllegalStateException in o instead.
                    if (!counter.n) {
                        long remaining = counter.m -= 1L;
                        if (remaining <= 0L) {
                            if (remaining < 0L) {
                                counter.o = new IllegalStateException();
                            } else {
                                counter.a();
                            }
                        }
                    }
                }
                return;
            }
            case 19:
                ((HandlerThread) this.target).quit();
                return;
            case 20: {
                TaskQueue queue = (TaskQueue) this.target;
                ArrayList pending = queue.pending;
                // Drains the queue from the front one item at a time and stops as soon as a
                // blocker is set, so an item that sets a blocker while it runs halts draining
                // after itself. The head is removed only after its action returns, so a throwing
                // action stays at the front of the queue.
                while (!pending.isEmpty() && queue.blocker == null) {
                    ((WorkItem) pending.get(0)).action.run();
                    pending.remove(0);
                }
                return;
            }
            case 21:
                ((DeferredJob) this.target).execute();
                return;
            default: {
                // Every kind without its own case lands here. It reads the capabilities of the
                // currently active network and sends their description to the Flutter event sink.
                ConnectivityStreamHandler handler = (ConnectivityStreamHandler) this.target;
                EventChannel.EventSink eventSink = handler.eventSink;
                ConnectivityManager manager = (ConnectivityManager) handler.connectivity.delegate;
                eventSink.success(Bridge.describe(manager.getNetworkCapabilities(manager.getActiveNetwork())));
                return;
            }
        }
    }
}
