package video;

import media.VideoSize;

public interface FrameListener {
    void onFrameRendered();

    void onVideoSizeChanged(VideoSize videoSize);
}
