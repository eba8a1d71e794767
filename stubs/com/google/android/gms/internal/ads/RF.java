// Stand-in for an ads SDK task counter: b() counts a pending task, a() marks the counter finished.
package com.google.android.gms.internal.ads;

public class RF {
    public final Object b = new Object();
    public long m;
    public boolean n;
    public Throwable o;

    public void a() {
        n = true;
    }

    public void b() {
        m++;
    }
}
