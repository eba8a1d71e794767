package audio;

import android.content.Context;
import android.media.AudioManager;

import app.tasks.DispatchTask;

import util.Signal;

public final class AudioManagers {
    public static AudioManager manager;

    public static synchronized AudioManager get(Context context) {
        if (manager == null) {
            Signal signal = new Signal();
            new Thread(new DispatchTask(context.getApplicationContext(), 6, signal)).start();
            signal.block();
        }
        return manager;
    }
}
