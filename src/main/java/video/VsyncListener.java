package video;

import android.view.Choreographer;

public final class VsyncListener implements Choreographer.VsyncCallback {
    public Choreographer choreographer;
    public long frameTimeNanos;

    @Override
    public void onVsync(Choreographer.FrameData data) {
        frameTimeNanos = data.getFrameTimeNanos();
    }
}
