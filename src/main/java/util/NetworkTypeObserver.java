package util;

import app.tasks.CallbackTask;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public final class NetworkTypeObserver {
    public final Executor executor;
    public final CopyOnWriteArrayList<NetworkTypeNotifier> notifiers = new CopyOnWriteArrayList<>();
    public int networkType;

    public NetworkTypeObserver(Executor executor) {
        this.executor = executor;
    }

    public synchronized int getNetworkType() {
        return networkType;
    }

    public void updateNetworkType(int networkType) {
        synchronized (this) {
            if (this.networkType == networkType) {
                return;
            }
            this.networkType = networkType;
        }
        for (NetworkTypeNotifier notifier : notifiers) {
            executor.execute(new CallbackTask(9, notifier));
        }
    }
}
