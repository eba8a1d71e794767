package events;

public final class ReceiverRegistration {
    public Object context;
    public Object receiver;
    public boolean registered;
}
