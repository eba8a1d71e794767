package connectivity;

import base.Bridge;

import io.flutter.plugin.common.EventChannel;

public final class ConnectivityStreamHandler {
    public EventChannel.EventSink eventSink;
    public Bridge connectivity;
}
