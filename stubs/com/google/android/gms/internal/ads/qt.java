// Stand-in for an ads SDK lock manager: q is the SharedHolder of the lock.
package com.google.android.gms.internal.ads;

public class qt {
    public Object q;
}
