package base;

import android.net.NetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

import playlist.PlaylistOwner;

import tracking.PlaylistBundle;

public final class Bridge {
    private static final int[] TRANSPORTS = {
        NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR,
        NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_VPN,
        NetworkCapabilities.TRANSPORT_BLUETOOTH};
    private static final String[] NAMES = {"wifi", "mobile", "ethernet", "vpn", "bluetooth"};

    public Object delegate;

    public Bridge(Object delegate) {
        this.delegate = delegate;
    }

    public void refresh() {
        for (PlaylistBundle bundle : ((PlaylistOwner) delegate).tracker.bundles.values()) {
            bundle.load(true);
        }
    }

    public static List<String> describe(NetworkCapabilities capabilities) {
        List<String> names = new ArrayList<>();
        for (int i = 0; capabilities != null && i < TRANSPORTS.length; i++) {
            if (capabilities.hasTransport(TRANSPORTS[i])) {
                names.add(NAMES[i]);
            }
        }
        if (names.isEmpty()) {
            names.add("none");
        }
        return names;
    }
}
