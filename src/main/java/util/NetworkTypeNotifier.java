package util;

import bandwidth.MeterReference;

import java.lang.ref.WeakReference;

public final class NetworkTypeNotifier {
    public final WeakReference<MeterReference> listenerRef;
    public final NetworkTypeObserver observer;

    public NetworkTypeNotifier(MeterReference reference, NetworkTypeObserver observer) {
        this.listenerRef = new WeakReference<>(reference);
        this.observer = observer;
    }
}
