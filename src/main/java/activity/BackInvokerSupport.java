package activity;

import android.os.Build;

import androidx.fragment.app.M_2;

public final class BackInvokerSupport {
    public static void _access$addObserverForBackInvoker(M_2 activity, BackDispatcher dispatcher) {
        if (Build.VERSION.SDK_INT >= 33) {
            dispatcher.invoker = activity.getOnBackInvokedDispatcher();
        }
    }
}
