package activity;

import android.os.Build;

import androidx.fragment.app.FragmentActivity;

public final class BackInvokerSupport {
    public static void addObserverForBackInvoker(FragmentActivity activity, BackDispatcher dispatcher) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dispatcher.invoker = activity.getOnBackInvokedDispatcher();
        }
    }
}
