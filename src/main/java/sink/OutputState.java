package sink;

public final class OutputState {
    public boolean needsReset;
}
