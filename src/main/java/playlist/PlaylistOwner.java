package playlist;

import tracking.PlaylistTracker;

public final class PlaylistOwner {
    public PlaylistTracker tracker = new PlaylistTracker();
}
