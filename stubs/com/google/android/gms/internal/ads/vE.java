// Stand-in for a player state update: b acks, c discontinuity flag, d its reason, e the PlaybackState.
package com.google.android.gms.internal.ads;

public class vE {
    public int b;
    public boolean c;
    public int d;
    public Object e;
}
