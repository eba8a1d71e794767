// Stand-in for the connectivity receiver: each broadcast runs DispatchTask kind 10.
package com.google.android.gms.internal.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.tasks.DispatchTask;

public class W4 extends BroadcastReceiver {
    public final int a;
    public final Object b;

    public W4(int a, Object b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new DispatchTask(this, 10, context).run();
    }
}
