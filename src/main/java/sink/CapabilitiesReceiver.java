package sink;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;

public final class CapabilitiesReceiver {
    public Context context;
    public AudioAttributes attributes;
    public AudioDeviceInfo routedDevice;
    public Capabilities capabilities;

    public void update(Capabilities capabilities) {
        this.capabilities = capabilities;
    }
}
