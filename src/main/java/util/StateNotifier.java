package util;

public final class StateNotifier implements Runnable {
    public final StateHolder holder;
    public final Object value;
    public final int kind;

    public StateNotifier(StateHolder holder, Object value, int kind) {
        this.holder = holder;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        holder.listener.accept(value);
    }
}
