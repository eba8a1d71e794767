package video;

public final class ListenerRef {
    public FrameListener listener;
}
