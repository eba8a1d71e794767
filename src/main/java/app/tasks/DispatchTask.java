/*
 * Carries one deferred callback as a kind code, a target and one argument. run() switches on the
 * kind, casts both objects to the types that branch expects and acts on them. The branches cover
 * video and decoder events passed to the player and its analytics, network type detection,
 * releasing wake and Wi-Fi locks on worker threads, applying playlist state updates, reporting
 * media metrics and handling audio route changes. Some branches create further DispatchTask
 * instances: 11 starts a thread running 12, 13 starts 14, 24 posts 25, and 28 runs a wrapped task.
 * Kinds from 29 up, or negative ones, reach the default pipeline branch.
 */
package app.tasks;

import activity.BackDispatcher;
import activity.BackInvokerSupport;

import analytics.AnalyticsDispatcher;
import analytics.EventTime;
import analytics.IndexedEvent;
import analytics.MetricsReporter;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRouting;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import androidx.fragment.app.FragmentActivity;

import audio.AudioManagers;

import base.Bridge;
import base.Checks;

import com.google.android.gms.internal.ads.NF;
import com.google.android.gms.internal.ads.RF;
import com.google.android.gms.internal.ads.W4;
import com.google.android.gms.internal.ads.cE;
import com.google.android.gms.internal.ads.qt;
import com.google.android.gms.internal.ads.vE;
import com.google.android.gms.internal.ads.xl;

import events.BoundEvent;

import fonts.FontCallback;

import io.flutter.plugins.webviewflutter.JavaScriptChannel;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import media.Format;
import media.Period;
import media.Timeline;
import media.VideoSize;

import pipeline.PipelineStage;
import pipeline.PipelineTask;

import player.DecoderCounters;
import player.FormatTag;
import player.PlaybackState;
import player.PlayerCore;
import player.PlayerListener;
import player.PlaylistTimeline;
import player.SourceHolder;
import player.StateUpdate;
import player.VideoSizeEvent;

import playlist.PlaylistEntry;
import playlist.PlaylistOwner;
import playlist.PlaylistRefresher;

import refs.ObjectRef;

import routing.RoutingMonitor;

import sink.AudioOutput;
import sink.Capabilities;
import sink.CapabilitiesReceiver;

import source.PeriodId;

import tracking.PlaylistBundle;

import util.HandlerWrapper;
import util.NetworkTypeObserver;
import util.Signal;
import util.StateHolder;
import util.StateNotifier;

import video.ListenerRef;
import video.SharedHolder;
import video.VideoEventDispatcher;

public final class DispatchTask implements Runnable {
    // Selects which action run() performs.
    public final int kind;
    /**
     * The object acted on and the value passed to it or applied to it. Their types depend on kind
     * and are checked only by the casts in run().
     */
    public final Object target;
    public final Object argument;

    /**
     * The FormatTag is not stored; this overload always builds a kind 4 task that records the
     * format on the player.
     */
    public DispatchTask(VideoEventDispatcher dispatcher, Format format, FormatTag tag) {
        this.kind = 4;
        this.target = dispatcher;
        this.argument = format;
    }

    /**
     * Callers choose the kind freely; any value outside 0 to 28 runs the default branch.
     */
    public DispatchTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    // Prepares the owner's task, then runs the wrapped task while holding the counter's lock.
    private final void runGuarded() {
        NF owner = (NF) this.target;
        DispatchTask task = (DispatchTask) this.argument;
        ((PipelineTask) owner.r).prepare();
        RF counter = (RF) owner.q;
        // b() and the wrapped task run under the same lock on counter.b, so no other code
        // synchronized on that object can run between them.
        synchronized (counter.b) {
            counter.b();
            task.run();
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((FontCallback) this.target).onFontRetrieved((Typeface) this.argument);
                return;
            case 1: {
                SharedHolder holder = (SharedHolder) this.target;
                VideoSize videoSize = (VideoSize) this.argument;
                ((ListenerRef) holder.held).listener.onVideoSizeChanged(videoSize);
                return;
            }
            case 2: {
                VideoEventDispatcher dispatcher = (VideoEventDispatcher) this.target;
                DecoderCounters counters = (DecoderCounters) this.argument;
                PlayerListener listener = dispatcher.listener;
                // Sends the counters to the player's disabledHandler; kind 23 is the same but uses
                // enabledHandler.
                SharedHolder.dispatch(listener.player.disabledHandler, counters);
                return;
            }
            case 3: {
                VideoEventDispatcher dispatcher = (VideoEventDispatcher) this.target;
                VideoSize videoSize = (VideoSize) this.argument;
                PlayerListener listener = dispatcher.listener;
                PlayerCore player = listener.player;
                // The size is stored on the player before the event is sent, so listeners that
                // read player.videoSize see the new value.
                player.videoSize = videoSize;
                player.listeners.sendEvent(25, new VideoSizeEvent(videoSize));
                return;
            }
            case 4: {
                VideoEventDispatcher dispatcher = (VideoEventDispatcher) this.target;
                Format format = (Format) this.argument;
                PlayerListener listener = dispatcher.listener;
                PlayerCore player = listener.player;
                // The format is stored first, then an event is sent stamped with the reading time,
                // where the other analytics branches here use timeFor the current period.
                player.videoFormat = format;
                AnalyticsDispatcher analytics = player.analytics;
                analytics.send(analytics.readingTime(), 1017, new IndexedEvent(23));
                return;
            }
            case 5: {
                VideoEventDispatcher dispatcher = (VideoEventDispatcher) this.target;
                cE counters = (cE) this.argument;
                // Synchronizes with pending writers of the counters before reporting them.
                synchronized (counters) {}
                PlayerListener listener = dispatcher.listener;
                PlayerCore player = listener.player;
                AnalyticsDispatcher analytics = player.analytics;
                EventTime eventTime = analytics.timeFor((PeriodId) analytics.queueTracker.currentPeriodId);
                analytics.send(eventTime, 1020, new BoundEvent(eventTime, counters, 14));
                // Clears the video format after the counters are reported; kind 4 is the branch
                // that sets it.
                player.videoFormat = null;
                return;
            }
            case 6: {
                Context context = (Context) this.target;
                Signal signal = (Signal) this.argument;
                // The static AudioManagers.manager field is assigned before the signal opens, so
                // anything gated on that signal finds the manager already set.
                AudioManagers.manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                signal.open();
                return;
            }
            case 7:
                BackInvokerSupport.addObserverForBackInvoker((FragmentActivity) this.target, (BackDispatcher) this.argument);
                return;
            case 8: {
                StateHolder holder = (StateHolder) this.target;
                // Applies the update to the current value and stores the result, then posts a
                // notifier only if the holder's handler thread is alive; if that thread is dead,
                // the value changes silently. Kind 10 in CallbackTask follows the same pattern but
                // builds its notifier with 0 instead of 1.
                Object value = holder.value = ((StateUpdate) this.argument).apply(holder.value);
                StateNotifier notifier = new StateNotifier(holder, value, 1);
                HandlerWrapper handlerWrapper = (HandlerWrapper) holder.handlerWrapper;
                if (handlerWrapper.handler.getLooper().getThread().isAlive()) {
                    handlerWrapper.post(notifier);
                }
                return;
            }
            case 9: {
                NetworkTypeObserver observer = (NetworkTypeObserver) this.target;
                Context context = (Context) this.argument;
                // Registers for CONNECTIVITY_ACTION broadcasts with a receiver built from 4 and
                // the observer; the receiver is not kept in any field here.
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(new W4(4, observer), filter);
                return;
            }
            case 10: {
                // Recomputes the network type from scratch on each run, using the observer held by
                // the receiver and the given context.
                W4 receiver = (W4) this.target;
                Context context = (Context) this.argument;
                NetworkTypeObserver observer = (NetworkTypeObserver) receiver.b;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Maps the active connection to a network type code.
                int networkType = 0;
                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo = null;
                    boolean readable = true;
                    // A SecurityException from this query leaves the type at 0 instead of
                    // propagating.
                    try {
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    } catch (SecurityException e) {
                        readable = false;
                    }
                    if (readable) {
                        // No active network, or one that is not connected, gives 1.
                        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                            networkType = 1;
                        } else {
                            // The mobile connection types are split further by subtype. Any
                            // other type not listed gives 8.
                            switch (activeNetworkInfo.getType()) {
                                case ConnectivityManager.TYPE_MOBILE:
                                case ConnectivityManager.TYPE_MOBILE_DUN:
                                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                                    // Examples: TYPE_MOBILE with subtype LTE gives 5, TYPE_MOBILE
                                    // with an unlisted subtype gives 6, and TYPE_BLUETOOTH falls
                                    // to the outer default and gives 8.
                                    switch (activeNetworkInfo.getSubtype()) {
                                        case TelephonyManager.NETWORK_TYPE_GPRS:
                                        case TelephonyManager.NETWORK_TYPE_EDGE:
                                            networkType = 3;
                                            break;
                                        case TelephonyManager.NETWORK_TYPE_UMTS:
                                        case TelephonyManager.NETWORK_TYPE_CDMA:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                                        case TelephonyManager.NETWORK_TYPE_HSPA:
                                        case TelephonyManager.NETWORK_TYPE_IDEN:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                            networkType = 4;
                                            break;
                                        case TelephonyManager.NETWORK_TYPE_LTE:
                                            networkType = 5;
                                            break;
                                        // IWLAN gets the same code as Wi-Fi.
                                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                                            networkType = 2;
                                            break;
                                        // Below API 29, NR falls back to 0.
                                        case TelephonyManager.NETWORK_TYPE_NR:
                                            networkType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 9 : 0;
                                            break;
                                        default:
                                            networkType = 6;
                                            break;
                                    }
                                    break;
                                case ConnectivityManager.TYPE_WIFI:
                                    networkType = 2;
                                    break;
                                // WiMAX shares code 5 with LTE, so it also goes through the API 31
                                // branch below.
                                case ConnectivityManager.TYPE_WIMAX:
                                    networkType = 5;
                                    break;
                                case ConnectivityManager.TYPE_ETHERNET:
                                    networkType = 7;
                                    break;
                                default:
                                    networkType = 8;
                                    break;
                            }
                        }
                    }
                }
                // From API 31, a result of 5 is not passed to updateNetworkType here. Instead, a
                // telephony callback built from the observer is registered on the observer's
                // executor and then unregistered at once, and 5 is reported directly only if that
                // throws. Every other type, and 5 below API 31, is reported as computed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && networkType == 5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        xl callback = new xl(1, observer);
                        telephonyManager.registerTelephonyCallback(observer.executor, callback);
                        telephonyManager.unregisterTelephonyCallback(callback);
                    } catch (RuntimeException e) {
                        observer.updateNetworkType(5);
                    }
                } else {
                    observer.updateNetworkType(networkType);
                }
                return;
            }
            case 11: {
                qt lockManager = (qt) this.target;
                AtomicBoolean active = (AtomicBoolean) this.argument;
                SharedHolder holder = (SharedHolder) lockManager.q;
                // Nothing happens if the flag is already false; otherwise the release runs on a
                // new named thread rather than on the caller's thread.
                if (active.get()) {
                    new Thread(new DispatchTask(holder, 12, active), "ExoPlayer:WakeLockManager").start();
                }
                return;
            }
            case 12: {
                SharedHolder holder = (SharedHolder) this.target;
                AtomicBoolean active = (AtomicBoolean) this.argument;
                // The flag is read again under the holder's lock because it may have been cleared
                // after the thread was started; a null lock is skipped.
                synchronized (holder) {
                    if (active.get()) {
                        PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) holder.held;
                        if (wakeLock != null) {
                            wakeLock.release();
                        }
                    }
                }
                return;
            }
            case 13: {
                // Same two-step pattern as kinds 11 and 12, but for the Wi-Fi lock, with the
                // release in kind 14.
                qt lockManager = (qt) this.target;
                AtomicBoolean active = (AtomicBoolean) this.argument;
                SharedHolder holder = (SharedHolder) lockManager.q;
                if (active.get()) {
                    new Thread(new DispatchTask(holder, 14, active), "ExoPlayer:WifiLockManager").start();
                }
                return;
            }
            case 14: {
                SharedHolder holder = (SharedHolder) this.target;
                AtomicBoolean active = (AtomicBoolean) this.argument;
                synchronized (holder) {
                    if (active.get()) {
                        WifiManager.WifiLock wifiLock = (WifiManager.WifiLock) holder.held;
                        if (wifiLock != null) {
                            wifiLock.release();
                        }
                    }
                }
                return;
            }
            case 15: {
                PlayerCore player = (PlayerCore) this.target;
                vE update = (vE) this.argument;
                // Subtracts update.b from the pending count, and the new state is applied only
                // when the count reaches exactly 0. Example: 3 pending and an update carrying 2
                // leaves 1, so nothing is applied yet.
                int pendingAcks = player.pendingAcks -= update.b;
                // The discontinuity flag stays set on the player, so one reported by an earlier,
                // not yet applied update still counts when the count reaches 0; its reason is
                // overwritten by the latest update that reports one.
                if (update.c) {
                    player.discontinuityReason = update.d;
                    player.hasDiscontinuity = true;
                }
                if (pendingAcks == 0) {
                    PlaybackState newState = (PlaybackState) update.e;
                    Timeline timeline = newState.timeline;
                    boolean wasEmpty = player.state.timeline.isEmpty();
                    int windowIndex = -1;
                    // Going from a non-empty timeline to an empty one resets the masked window
                    // index to -1 and the masked position to 0.
                    if (!wasEmpty && timeline.isEmpty()) {
                        player.maskedWindowIndex = -1;
                        player.maskedPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        List list = Arrays.asList(((PlaylistTimeline) timeline).timelines);
                        // Each child timeline is copied to the source holder at the same index;
                        // checkState fails if the two counts differ.
                        Checks.checkState(list.size() == player.holders.size());
                        for (int index = 0; index < list.size(); index++) {
                            ((SourceHolder) player.holders.get(index)).timeline = (Timeline) list.get(index);
                        }
                    }
                    boolean positionChanged = true;
                    // This value is Long.MIN_VALUE + 1 and stays so in every path where
                    // positionChanged ends up false.
                    long positionUs = -9223372036854775807L;
                    if (player.hasDiscontinuity) {
                        boolean bothEmpty = newState.timeline.isEmpty() && player.state.timeline.isEmpty();
                        boolean samePeriod = newState.periodId.equals(player.state.periodId);
                        boolean samePosition = newState.startPositionUs == player.state.positionUs;
                        // No position change is reported when both timelines are empty, or when
                        // the period is the same and the new start position equals the old
                        // position.
                        if (bothEmpty || samePeriod && samePosition) {
                            positionChanged = false;
                        }
                        if (positionChanged) {
                            windowIndex = player.windowIndex();
                            // For a non-ad period in a non-empty timeline, the position is the
                            // start position plus the period's offsetUs; for example, 2000000 us
                            // plus 500000 gives 2500000. Ads and empty timelines use the start
                            // position unchanged.
                            if (!timeline.isEmpty() && !newState.periodId.isAd()) {
                                PeriodId periodId = newState.periodId;
                                long startPositionUs = newState.startPositionUs;
                                Object uid = periodId.uid;
                                Period period = player.period;
                                timeline.getPeriod(uid, period);
                                positionUs = startPositionUs + period.offsetUs;
                            } else {
                                positionUs = newState.startPositionUs;
                            }
                        }
                    } else {
                        windowIndex = -1;
                        positionChanged = false;
                    }
                    // The flag is cleared before applyState, so the next batch of updates starts
                    // without a discontinuity.
                    player.hasDiscontinuity = false;
                    player.applyState(newState, 1, positionChanged, player.discontinuityReason, positionUs, windowIndex);
                }
                return;
            }
            case 16:
                ((MetricsReporter) this.target).session.reportTrackChangeEvent((TrackChangeEvent) this.argument);
                return;
            case 17:
                ((MetricsReporter) this.target).session.reportNetworkEvent((NetworkEvent) this.argument);
                return;
            case 18:
                ((MetricsReporter) this.target).session.reportPlaybackErrorEvent((PlaybackErrorEvent) this.argument);
                return;
            case 19:
                ((MetricsReporter) this.target).session.reportPlaybackMetrics((PlaybackMetrics) this.argument);
                return;
            case 20:
                ((MetricsReporter) this.target).session.reportPlaybackStateEvent((PlaybackStateEvent) this.argument);
                return;
            case 21:
                JavaScriptChannel.a((JavaScriptChannel) this.target, (String) this.argument);
                return;
            case 22: {
                VideoEventDispatcher dispatcher = (VideoEventDispatcher) this.target;
                // The same monitor handshake as kind 5 before reporting, but this branch leaves
                // the stored video format in place.
                synchronized ((cE) this.argument) {}
                PlayerListener listener = dispatcher.listener;
                AnalyticsDispatcher analytics = listener.player.analytics;
                analytics.send(analytics.timeFor((PeriodId) analytics.queueTracker.currentPeriodId), 1013, new IndexedEvent(21));
                return;
            }
            case 23: {
                VideoEventDispatcher dispatcher = (VideoEventDispatcher) this.target;
                DecoderCounters counters = (DecoderCounters) this.argument;
                PlayerListener listener = dispatcher.listener;
                SharedHolder.dispatch(listener.player.enabledHandler, counters);
                return;
            }
            case 24: {
                RoutingMonitor monitor = (RoutingMonitor) this.target;
                // The routed device is read on the thread running this task, and only a non-null
                // device is posted to the monitor's handler as a kind 25 task.
                AudioDeviceInfo routedDevice = ((AudioRouting) this.argument).getRoutedDevice();
                if (routedDevice != null) {
                    ((Handler) monitor.handler).post(new DispatchTask(monitor, 25, routedDevice));
                }
                return;
            }
            case 25: {
                RoutingMonitor monitor = (RoutingMonitor) this.target;
                AudioDeviceInfo device = (AudioDeviceInfo) this.argument;
                // Ignored once the monitor has no track, and also when the device equals the one
                // already recorded, so capabilities are recomputed only when the route really
                // changes.
                if (monitor.track != null) {
                    CapabilitiesReceiver receiver = ((AudioOutput) ((ObjectRef) monitor.owner).value).capabilitiesReceiver;
                    if (receiver != null && !device.equals(receiver.routedDevice)) {
                        receiver.routedDevice = device;
                        receiver.update(Capabilities.fromDevice(receiver.context, receiver.attributes, device));
                    }
                }
                return;
            }
            case 26: {
                PlaylistRefresher refresher = (PlaylistRefresher) this.target;
                PlaylistEntry entry = (PlaylistEntry) this.argument;
                Bridge bridge = refresher.bridge;
                Uri url = entry.url;
                ((PlaylistOwner) bridge.delegate).tracker.bundles.get(url).load(true);
                return;
            }
            case 27: {
                PlaylistBundle bundle = (PlaylistBundle) this.target;
                Uri uri = (Uri) this.argument;
                bundle.loadPending = false;
                bundle.loadFrom(uri);
                return;
            }
            case 28:
                runGuarded();
                return;
            default: {
                PipelineStage stage = (PipelineStage) this.target;
                SharedHolder holder = (SharedHolder) this.argument;
                // Any kind from 29 up, or negative, lands here: the stage computes from the
                // holder, its config and 0, and stores the outcome in stage.result.
                stage.result.set(stage.compute(holder, stage.config, 0));
                return;
            }
        }
    }
}
