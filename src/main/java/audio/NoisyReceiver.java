package audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;

import app.tasks.CallbackTask;

import events.ReceiverRegistration;

import player.PlayerListener;

public final class NoisyReceiver extends BroadcastReceiver {
    public ReceiverRegistration manager;
    public PlayerListener listener;
    public Handler handler;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            handler.post(new CallbackTask(6, this));
        }
    }
}
