// Stand-in for the display info callback: reports 10 for an NR override, else 5.
package com.google.android.gms.internal.ads;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

import util.NetworkTypeObserver;

public class xl extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
    public final int a;
    public final Object b;

    public xl(int a, Object b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo info) {
        int override = info.getOverrideNetworkType();
        boolean nr = override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                || override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED;
        ((NetworkTypeObserver) b).updateNetworkType(nr ? 10 : 5);
    }
}
