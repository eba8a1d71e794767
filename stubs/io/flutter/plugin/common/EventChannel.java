// Stand-in for the Flutter engine's EventChannel: the host hands the sink in.
package io.flutter.plugin.common;

public class EventChannel {
    public interface EventSink {
        /**
         * Flutter's EventSink also declares error and endOfStream, which this stub omits.
         */
        void success(Object event);
    }
}
