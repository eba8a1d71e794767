package sink;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;

public final class Capabilities {
    public final int[] encodings;
    public final int maxChannelCount;

    public Capabilities(int[] encodings, int maxChannelCount) {
        this.encodings = encodings;
        this.maxChannelCount = maxChannelCount;
    }

    public static Capabilities fromDevice(Context context, AudioAttributes attributes, AudioDeviceInfo device) {
        int maxChannelCount = 0;
        for (int channelCount : device.getChannelCounts()) {
            maxChannelCount = Math.max(maxChannelCount, channelCount);
        }
        return new Capabilities(device.getEncodings(), maxChannelCount);
    }
}
