package player;

public final class PlayerMessage {
    public interface Target {
        void handleMessage(int type, Object payload) throws PlaybackException;
    }

    public Target target;
    public int type;
    public Object payload;
    public boolean delivered;
    public boolean processed;

    public synchronized void markProcessed(boolean delivered) {
        this.delivered |= delivered;
        processed = true;
        notifyAll();
    }
}
