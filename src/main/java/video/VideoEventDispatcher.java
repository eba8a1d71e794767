package video;

import player.PlayerListener;

public final class VideoEventDispatcher {
    public PlayerListener listener;

    public VideoEventDispatcher(PlayerListener listener) {
        this.listener = listener;
    }
}
