package activity;

import java.util.ArrayList;

public final class ActivityCallbacks {
    public final ArrayList<Runnable> callbacks = new ArrayList<>();

    public static void dispatch(ActivityCallbacks activityCallbacks) {
        ArrayList<Runnable> callbacks = activityCallbacks.callbacks;
        while (!callbacks.isEmpty()) {
            callbacks.remove(0).run();
        }
    }
}
