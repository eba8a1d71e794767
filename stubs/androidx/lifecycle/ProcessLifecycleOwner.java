// Stand-in for the androidx process lifecycle owner, whose counts and flags the library keeps private.
package androidx.lifecycle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    public LifecycleRegistry registry;
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent;
    public boolean stopSent;

    @Override
    public Lifecycle getLifecycle() {
        // Null until registry is set, unlike androidx, which always has one.
        return registry;
    }
}
