package sink;

public final class AudioOutput {
    public CapabilitiesReceiver capabilitiesReceiver;
    public Object output;
}
