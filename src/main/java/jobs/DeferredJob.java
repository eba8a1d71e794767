package jobs;

public abstract class DeferredJob {
    public abstract void execute();
}
