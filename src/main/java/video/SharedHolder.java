package video;

import android.os.Handler;

import player.DecoderCounters;

public final class SharedHolder {
    public Object held;

    public SharedHolder(Object held) {
        this.held = held;
    }

    public static void dispatch(Handler handler, DecoderCounters counters) {
        handler.obtainMessage(0, counters).sendToTarget();
    }
}
