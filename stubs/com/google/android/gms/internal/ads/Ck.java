// Stand-in for an ads SDK listener: keeps each event received with its flag.
package com.google.android.gms.internal.ads;

import java.util.ArrayList;
import java.util.List;

public class Ck {
    public final List<Object[]> events = new ArrayList<>();

    public void e(int flag, Object event) {
        events.add(new Object[] {flag, event});
    }
}
