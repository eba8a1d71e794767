package routing;

import sink.RoutedTrack;

public final class RoutingMonitor {
    public Object handler;
    public RoutedTrack track;
    public Object owner;
}
