package playlist;

import android.net.Uri;

public final class PlaylistEntry {
    public Uri url;
}
