package player;

public final class FormatTag {
}
