package media;

public final class VideoSize {
}
