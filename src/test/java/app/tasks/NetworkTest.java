/*
 * Robolectric tests for detecting the network type and for updating bandwidth meters. A
 * NetworkTypeObserver maps the active NetworkInfo, plus telephony display info, to integer codes
 * and pushes each new code through a NetworkTypeNotifier and MeterReference into every
 * BandwidthMeter built by the meter helper. Connectivity changes are faked with shadow
 * ConnectivityManager and TelephonyManager state, and delivered either as a real
 * CONNECTIVITY_ACTION broadcast or by calling W4.onReceive directly. A separate test checks the
 * transport lists a ConnectivityStreamHandler sends to its sink.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import bandwidth.BandwidthMeter;
import bandwidth.MeterReference;

import base.Bridge;

import com.google.android.gms.internal.ads.W4;

import connectivity.ConnectivityStreamHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import util.NetworkTypeNotifier;
import util.NetworkTypeObserver;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    /**
     * Runnable::run hands each task straight back to the calling thread, so observer updates are
     * done by the time the triggering call returns.
     */
    private final NetworkTypeObserver observer = new NetworkTypeObserver(Runnable::run);

    /**
     * Builds a meter with a given starting type and a bitrate estimate of 7, then adds a notifier
     * for it to the shared observer. The 7 lets tests tell whether an update replaced the
     * estimate.
     */
    private BandwidthMeter meter(int networkType) {
        BandwidthMeter meter = new BandwidthMeter();
        meter.context = app;
        meter.networkType = networkType;
        meter.bitrateEstimate = 7L;
        MeterReference reference = new MeterReference();
        reference.meter = meter;
        observer.notifiers.add(new NetworkTypeNotifier(reference, observer));
        return meter;
    }

    /**
     * Shadow NetworkInfo, always available, whose state and connected flag are CONNECTED/true or
     * DISCONNECTED/false together.
     */
    private static NetworkInfo info(int type, int subtype, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, subtype, true, connected);
    }

    @Test
    public void connectivityBroadcastResetsTheMeter() {
        // The country ISO is set in lower case, and the meter is expected to store it upper-cased
        // as DE.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
        BandwidthMeter meter = meter(0);
        // The initial estimate for type 2 is 1,000,000, and the test expects it to become the
        // bitrate once the type changes to 2.
        meter.initialEstimates.put(2, 1_000_000L);
        // An open stream with a 300-byte sample starting now, 900 total bytes and a non-empty
        // window, which the type change should report and then reset.
        meter.streamCount = 1;
        meter.sampleStartMs = SystemClock.elapsedRealtime();
        meter.sampleBytes = 300L;
        meter.totalBytes = 900L;
        meter.window.samples.add("sample");
        meter.window.totalWeight = 4;
        // Kind 9 with the application is relied on to start the observer listening for
        // connectivity broadcasts.
        new DispatchTask(observer, 9, app).run();
        shadowOf(connectivity).setActiveNetworkInfo(info(ConnectivityManager.TYPE_WIFI, 0, true));
        // Advancing the clock 2,500 ms makes the report cover exactly 2,500 ms of the open sample.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, observer.getNetworkType());
        assertEquals(2, meter.networkType);
        assertEquals("DE", meter.countryCode);
        // The new type takes its initial estimate. The report carries 2,500 ms, the 300 bytes of
        // the open sample and that bitrate. The sample then restarts at the current time with zero
        // bytes and an empty window.
        assertEquals(1_000_000L, meter.bitrateEstimate);
        assertEquals(2500, meter.reportedElapsedMs);
        assertEquals(300L, meter.reportedBytes);
        assertEquals(1_000_000L, meter.reportedBitrate);
        assertEquals(SystemClock.elapsedRealtime(), meter.sampleStartMs);
        assertEquals(0L, meter.sampleBytes + meter.totalBytes);
        assertTrue(meter.window.samples.isEmpty());
        assertEquals(0, meter.window.totalWeight);
    }

    /**
     * Sets the active network, then calls W4.onReceive directly. W4 as shown ignores its intent
     * and runs DispatchTask kind 10 on itself, so null is enough. The helper returns the code the
     * observer holds afterwards.
     */
    private int typeFor(NetworkInfo info) {
        shadowOf(connectivity).setActiveNetworkInfo(info);
        new W4(4, observer).onReceive(app, null);
        return observer.getNetworkType();
    }

    @Test
    public void activeNetworkMapsToItsCode() {
        // Codes pinned here: no network 1, Wi-Fi and IWLAN 2, GPRS 3, UMTS 4, LTE 5, GSM 6,
        // Ethernet 7, Bluetooth 8, NR 9, and LTE with an NR NSA display override 10.
        assertEquals(1, typeFor(null));
        assertEquals(2, typeFor(info(ConnectivityManager.TYPE_WIFI, 0, true)));
        assertEquals(3, typeFor(info(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS, true)));
        assertEquals(2, typeFor(info(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_IWLAN, true)));
        assertEquals(4, typeFor(info(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true)));
        assertEquals(9, typeFor(info(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true)));
        assertEquals(6, typeFor(info(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GSM, true)));
        assertEquals(7, typeFor(info(ConnectivityManager.TYPE_ETHERNET, 0, true)));
        assertEquals(8, typeFor(info(ConnectivityManager.TYPE_BLUETOOTH, 0, true)));
        // A Wi-Fi network that is not connected counts as no network, code 1.
        assertEquals(1, typeFor(info(ConnectivityManager.TYPE_WIFI, 0, false)));
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // The display override moves LTE from 5 to 10, and setting OVERRIDE_NETWORK_TYPE_NONE
        // brings it back to 5.
        telephony.setTelephonyDisplayInfo(new TelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE,
                TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA, false));
        assertEquals(10, typeFor(info(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true)));
        telephony.setTelephonyDisplayInfo(new TelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE,
                TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE, false));
        assertEquals(5, typeFor(info(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true)));
    }

    @Test
    public void meterTakesANewTypeOnlyAsItsGuardAllows() {
        BandwidthMeter kept = meter(2);
        BandwidthMeter recorded = meter(0);
        // The meter that started at type 2 keeps it. The one at 0 takes 8, but its estimate stays
        // 7 and no country code is set, unlike the broadcast path.
        observer.updateNetworkType(8);
        assertEquals(2, kept.networkType);
        assertEquals(8, recorded.networkType);
        assertEquals(7L, recorded.bitrateEstimate);
        assertNull(recorded.countryCode);
    }

    @Test
    public void connectivityStreamSendsTheTransports() {
        List<Object> sent = new ArrayList<>();
        ConnectivityStreamHandler handler = new ConnectivityStreamHandler();
        handler.eventSink = sent::add;
        handler.connectivity = new Bridge(connectivity);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // With a Wi-Fi transport on the active network, kind 22 sends ["wifi"]. With no active
        // network, kind -1 sends ["none"], and the sink collects both lists in order.
        new CallbackTask(22, handler).run();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new CallbackTask(-1, handler).run();
        assertEquals(List.of(List.of("wifi"), List.of("none")), sent);
    }
}
