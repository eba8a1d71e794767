package activity;

public final class PendingAction {
    public Runnable pending;
}
