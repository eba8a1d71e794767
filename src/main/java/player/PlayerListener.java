package player;

public final class PlayerListener {
    public PlayerCore player;

    public PlayerListener(PlayerCore player) {
        this.player = player;
    }
}
