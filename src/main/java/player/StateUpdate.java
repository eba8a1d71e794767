package player;

public interface StateUpdate {
    Object apply(Object value);
}
