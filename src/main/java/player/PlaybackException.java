package player;

public final class PlaybackException extends Exception {
    public PlaybackException(String message) {
        super(message);
    }
}
