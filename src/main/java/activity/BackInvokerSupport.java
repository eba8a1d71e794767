package activity;

import android.os.Build;

import androidx.fragment.app.FragmentActivity;

public final class BackInvokerSupport {
    public static void addObserverForBackInvoker(FragmentActivity activity, BackDispatcher dispatcher) {
        if (Build.VERSION.SDK_INT >= 33) {
            dispatcher.invoker = activity.getOnBackInvokedDispatcher();
        }
    }
}
