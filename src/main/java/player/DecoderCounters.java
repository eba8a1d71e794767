package player;

public final class DecoderCounters {
}
