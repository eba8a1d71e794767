package sink;

import android.media.AudioTrack;

public final class RoutedTrack {
    public AudioTrack track;
}
