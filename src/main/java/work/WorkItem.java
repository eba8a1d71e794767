package work;

public final class WorkItem {
    public Runnable action;

    public WorkItem(Runnable action) {
        this.action = action;
    }
}
