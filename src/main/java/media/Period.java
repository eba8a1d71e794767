package media;

public final class Period {
    public long offsetUs;
    public int windowIndex;
}
