package playlist;

import base.Bridge;

public final class PlaylistRefresher {
    public Bridge bridge;
}
